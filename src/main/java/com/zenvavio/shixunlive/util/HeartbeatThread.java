/*
 * Calls the callback's tick repeatedly until requestStop sets the volatile flag. The flag is
 * checked once per loop, so a stop takes effect only after the current sleep ends. An interrupt is
 * logged and the loop keeps going. A null callback leaves just a sleeping loop.
 */
package com.zenvavio.shixunlive.util;

/**
 * 执行发送心跳包
 */
public class HeartbeatThread extends Thread {

	private HeartbeatCallback callback;

	public volatile boolean stopped=false;

	public HeartbeatThread(HeartbeatCallback callback) {
		super();
		this.callback = callback;
	}

	public void requestStop(){
		stopped=true;
	}

	public interface HeartbeatCallback {
		void tick();
	}

	@Override
	public void run() {
		int i = 36;
		int t = 5000;

		// 前35次间隔5秒，之后间隔20秒
		while (!stopped) {
			// i counts down from 36 while t is 5000: ticks 1 to 35 bring i to 1, and at tick 36 t
			// becomes 20000 and stays there. Ticks are therefore 5 s apart at first and 20 s apart
			// afterwards.
			if (i > 1 && t == 5000) {
				i--;
			} else {
				t = 20000;
			}
			if (callback != null) {
				callback.tick();
			}
			try {
				Thread.sleep(t);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
