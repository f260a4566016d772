/*
 * Runs one HttpLoader download as a Runnable, setting the loader's result to "1" before the call
 * and to "2" if it throws IOException.
 */
package code;

import java.io.IOException;

final class RequestTask implements Runnable {

	private final String url;
	private final String mode;
	private final HttpLoader requester;

	RequestTask(HttpLoader requester, String url, String mode) {
		this.requester = requester;
		this.url = url;
		this.mode = mode;
	}

	public final void run() {
		try {
			requester.result = "1"; // Состояние "загрузка".
			requester.download(url, mode);
		} catch (IOException e) {
			requester.result = "2"; // Ошибка загрузки.
		}
	}
}
