/*
 * Stand-in for the WebView's renderer under Robolectric, which draws no page: capturePicture
 * gives a blank white picture of the view's size, so the code that turns a page into an image
 * (Util.webview_as_bitmap) runs. Tests use it through their WebView shadow.
 */
package stubs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebViewRenderer extends ShadowWebView {

	@RealObject
	private WebView view;

	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
		canvas.drawColor(Color.WHITE);
		picture.endRecording();
		return picture;
	}
}
