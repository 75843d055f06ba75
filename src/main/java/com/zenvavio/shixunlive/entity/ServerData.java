/*
 * Carries one page of server results: the rows as a single string plus the total page count, both
 * in package-private serializable fields.
 */
package com.zenvavio.shixunlive.entity;

import java.io.Serializable;

public class ServerData implements Serializable {
    String rows;

    public String getRows() {
        return rows;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Defaults to 0 until it is set.
     */
    int totalPage;



}
