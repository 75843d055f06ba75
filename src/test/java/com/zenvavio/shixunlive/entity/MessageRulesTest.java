// Tests of the chat message rules: wire codes of MessageType/ToType, their lookups and checks,
// the file classification, and the JSON MyMessage sends (org.json from android-all).
package com.zenvavio.shixunlive.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.zenvavio.shixunlive.util.BusinessException;

import org.json.JSONObject;
import org.junit.Test;

import java.util.EnumSet;
import java.util.Set;

public class MessageRulesTest {

    @Test
    public void messageTypeCodesAndLookup() {
        // types and codes are parallel arrays, so index i of one must match index i of the other;
        // a new type needs its code at the same position.
        MessageType[] types = {MessageType.TEXT, MessageType.VOICE, MessageType.IMAGE, MessageType.FILE,
                MessageType.COMPRESSION, MessageType.PPT, MessageType.EXCEL, MessageType.DOC,
                MessageType.TEXT_FILE, MessageType.JSON};
        // The codes skip 4 to 9 and put JSON at 999, so a number inside that gap must find no
        // type.
        int[] codes = {1, 2, 3, 10, 11, 12, 13, 14, 15, 999};
        for (int i = 0; i < types.length; i++) {
            // The constant's name is the failure message, so a mismatch names the constant whose
            // code moved.
            assertEquals(types[i].name(), codes[i], types[i].getCode());
            // getEnum and check must both lead from the code back to the very same constant, which
            // gives a round trip from constant to code and back.
            assertSame(types[i], MessageType.getEnum(codes[i]));
            assertSame(types[i], MessageType.check(codes[i]));
        }
        // Both a null code and 4, which lies in the gap between IMAGE's 3 and FILE's 10, give
        // null.
        assertNull(MessageType.getEnum(null));
        assertNull(MessageType.getEnum(4));
        // check swallows its BusinessException and hands back null.
        assertNull(MessageType.check(null));
        // Like 4, 0 is no code. check gives null here rather than throwing, unlike ToType.check
        // below.
        assertNull(MessageType.check(0));
    }

    @Test
    public void toTypeCodesLookupAndCheckThrows() throws BusinessException {
        assertEquals(1, ToType.SINGLE.getCode());
        assertEquals(2, ToType.GROUP.getCode());
        assertSame(ToType.SINGLE, ToType.getEnum(1));
        assertSame(ToType.GROUP, ToType.getEnum(2));
        assertNull(ToType.getEnum(null));
        assertNull(ToType.getEnum(3));
        assertSame(ToType.GROUP, ToType.check(2));
        // assertThrows returns the exception, so the fixed user-facing message for a null code can
        // be compared.
        assertEquals("请选择消息接收方类型", assertThrows(BusinessException.class, () -> ToType.check(null)).getMessage());
        // An unknown code 3 also throws, but its message is not pinned.
        assertThrows(BusinessException.class, () -> ToType.check(3));
    }

    @Test
    public void fileClassification() {
        // normal holds the document-like types. files adds VOICE and IMAGE, so every normal file
        // is a file but not the other way round, and TEXT and JSON are neither.
        Set<MessageType> normal = EnumSet.of(MessageType.FILE, MessageType.COMPRESSION, MessageType.PPT,
                MessageType.EXCEL, MessageType.DOC, MessageType.TEXT_FILE);
        Set<MessageType> files = EnumSet.copyOf(normal);
        files.add(MessageType.VOICE);
        files.add(MessageType.IMAGE);
        // values() covers every constant, so a type added later is expected to be neither kind
        // unless it is put into these sets.
        for (MessageType t : MessageType.values()) {
            assertEquals("isNormalFile " + t, normal.contains(t), MessageType.isNormalFile(t));
            assertEquals("isFile " + t, files.contains(t), MessageType.isFile(t));
        }
        // null is rejected with IllegalArgumentException instead of counting as "not a file".
        assertThrows(IllegalArgumentException.class, () -> MessageType.isFile(null));
        assertThrows(IllegalArgumentException.class, () -> MessageType.isNormalFile(null));
    }

    @Test
    public void messageJsonCarriesOnlyTheFieldsOfItsType() throws Exception {
        // This id is above the int range, so reading it back with getLong shows it was not cut to
        // 32 bits.
        long clientId = 1700000000123L;
        // The arguments run from, to, toType and body. A from is given here, yet the JSON must not
        // carry it.
        JSONObject text = MyMessage.buildMessage("u1", "grp-7", ToType.GROUP,
                new MessageBody(MessageType.TEXT, "hello", clientId)).tojson();
        assertEquals(2, text.getInt("toType"));
        assertEquals("grp-7", text.getString("to"));
        assertFalse("from is never sent", text.has("from"));
        JSONObject body = text.getJSONObject("msgbody");
        assertEquals(1, body.getInt("type"));
        assertEquals(clientId, body.getLong("clientId"));
        assertEquals("hello", body.getString("content"));
        // A text body holds only type, clientId and content, with no url, fileSize or seq.
        assertFalse(body.has("url"));
        assertFalse(body.has("fileSize"));
        assertFalse(body.has("seq"));

        // For an image, the constructor's second argument is expected under url, not under
        // content.
        MessageBody imageBody = new MessageBody(MessageType.IMAGE, "http://h/a.png", 5L);
        imageBody.setFileSize(5000);
        JSONObject image = MyMessage.buildMessage("u1", "u2", ToType.SINGLE, imageBody).tojson();
        assertEquals(1, image.getInt("toType"));
        body = image.getJSONObject("msgbody");
        assertEquals(3, body.getInt("type"));
        assertEquals(5L, body.getLong("clientId"));
        assertEquals("http://h/a.png", body.getString("url"));
        assertEquals("images always send 10", 10, body.getInt("fileSize"));
        assertFalse(body.has("content"));

        // For voice, the text argument is dropped altogether.
        body = MyMessage.buildMessage("u1", "grp-7", ToType.GROUP,
                new MessageBody(MessageType.VOICE, "ignored", 9L)).tojson().getJSONObject("msgbody");
        assertEquals(2, body.getInt("type"));
        assertEquals(9L, body.getLong("clientId"));
        assertEquals("only type and clientId", 2, body.length());
    }
}
