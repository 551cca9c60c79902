/*
 * Checks WebSvcTask's text and success handling and ScaledWidthBitmapView's measured size against
 * the local server. run sets up a GET of the getaddress method for customer 1, executes the given
 * task, and polls until its AsyncTask status is FINISHED, so results can be read right after. One
 * test serves a long multibyte body and compares the decoded text. Another drops the connection
 * partway through a reply and expects no success for text, byte, and file reads, and no file left
 * behind.
 */
package com.garvadex.pocketdrugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View.MeasureSpec;

import com.garvadex.stub.Faults;
import com.garvadex.utils.WebSvcTask;
import com.garvadex.utils.views.ScaledWidthBitmapView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The library parts the jobs share: the web task's text and success, the photo view's size */
public class WebSvcTaskTest extends StubServerTest {

	/** Starts the task as the jobs do (the address list's request) and waits until it has ended */
	static WebSvcTask run(final WebSvcTask t) throws Exception {
		t.setGet("http://shop-api.example/Api.php").addParam("method", "getaddress")
				.addParam("customer_id", "1").execute();
		waitFor(() -> t.getStatus() == AsyncTask.Status.FINISHED);
		return t;
	}

	@Test
	public void multibyteTextAcrossReadChunks() throws Exception {
		StringBuilder landmark = new StringBuilder();
		// Each pair is a 3-byte and a 2-byte character in UTF-8, so 3000 pairs make 15000 bytes,
		// long enough to span several reads and split characters between them.
		for (int i = 0; i < 3000; i++) landmark.append("€ä");
		String body = "{\"status\":\"success\",\"message\":[{\"address_id\":\"1\",\"landmark\":\"" + landmark + "\"}]}";
		Faults.answer(mServer, "getaddress", body);
		WebSvcTask t = run(new WebSvcTask(null).setReadOnEnd());
		assertTrue(t.hasSucceeded());
		assertTrue("text decoded intact", body.equals(t.getText()));
	}

	@Test
	public void connectionDroppedMidReplyIsNoSuccess() throws Exception {
		mServer.removeContext("/");
		mServer.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, 0);
			OutputStream os = ex.getResponseBody();
			os.write("{\"status\":\"success\",\"message\":[".getBytes());
			os.flush();
			throw new IOException("connection dropped"); // the server closes the socket mid-reply
		});
		WebSvcTask text = run(new WebSvcTask(null).setReadOnEnd());
		assertFalse(text.hasSucceeded());
		assertNull(text.getText());
		assertFalse(run(new WebSvcTask(null).setReadBytesOnEnd()).hasSucceeded());
		// A failed download must not leave a partial file at the target path.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.json");
		assertFalse(run(new WebSvcTask(null).downloadAsFile(f.getPath())).hasSucceeded());
		assertFalse(f.exists());
	}

	@Test
	public void scaledViewKeepsItsHeightInAScrollingParent() {
		ScaledWidthBitmapView v = new ScaledWidthBitmapView(RuntimeEnvironment.getApplication());
		// An exact width of 400 with an unspecified height, as inside a scrolling parent, is
		// expected to measure 400 by 300, within 1.
		v.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(400, v.getMeasuredWidth());
		assertEquals(300, v.getMeasuredHeight(), 1);
	}
}
