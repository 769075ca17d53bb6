package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.utils.file.FilenameUtils;

/**
 * Download parameters for an image, optionally with a target width and height
 * the image is resized to. All registered handlers are notified on completion.
 */
public class BitmapDownloadParams extends DownloadParameters {

	private LinkedList<Handler> handlerList;
	private Handler mainHandler;
	private Integer width;
	private Integer height;

	public BitmapDownloadParams(String url, Context context, Handler handler,
			Integer width, Integer height) {

		setContext(context);

		// The handler from the constructor is the first entry; a null one is left out.
		handlerList = new LinkedList<Handler>();
		if (handler != null) {
			handlerList.add(handler);
		}
		// Any message to mainHandler is fanned out as empty message 1 to every registered handler,
		// in registration order.
		mainHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				for (Handler handler : handlerList) {
					handler.sendEmptyMessage(1);
				}
			};
		};
		this.addParameter("is image", true);
		this.addParameter("target width", width);
		this.addParameter("target height", height);
		this.width = width;
		this.height = height;
		this.setUrl(url);
	}
	
	/**
	 * Handlers added later are notified too, as long as they are added before mainHandler
	 * dispatches.
	 */
	public void addHandler(Handler handler){
		handlerList.add(handler);
	}
	
	public Handler getHandler() {
		return mainHandler;
	}

	public Integer getHeight() {
		return height;
	}

	@Override
	public String getUniqueIdentifier() {
		String widthString = "";
		if (width != null) {
			widthString = Integer.toString(width);
		}
		String heightString = "";
		if (height != null) {
			heightString = Integer.toString(height);
		}
		// Unsized requests share the plain URL identifier, while sized ones get a distinct key, so
		// differently resized copies do not collide.
		if (width == null && height == null) {
			return super.getUniqueIdentifier();
		} else {
			// Width and height are joined without a separator, so e.g. 12 and 34 give the same
			// prefix "1234" as 123 and 4.
			return FilenameUtils.getUniqueUrlIdentifier(widthString+heightString+super.getUniqueIdentifier());
		}
	}

	public Integer getWidth() {
		return width;
	}
}
