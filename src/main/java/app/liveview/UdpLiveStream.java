/*
 * Runs a UDP live view on its own thread. run sends a "live=<channel>" request to port 9090 of the
 * given host, rebuilds JPEG frames from the datagrams that come back, and draws each frame onto
 * the SurfaceHolder, scaled to fit the view with bars around it. A datagram starting with
 * "--jpeg--" ends the frame being gathered and announces the byte count of the next one. Other
 * threads call setViewSize and stopLiveView, or set listener and frameDelay, while run loops.
 */
package app.liveview;

import app.log.AppLogger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import kr.co.ma.view.SSLiveViewer;

public class UdpLiveStream extends Thread {
	
	private static final String TAG = "a";
	
	private final SurfaceHolder surfaceHolder;
	/**
	 * Volatile because stopLiveView writes it from another thread while run polls it.
	 */
	private volatile boolean running;
	
	private byte channel;
	
	private InetAddress address;
	private DatagramSocket socket;

	/**
	 * Set by the caller after construction; run clears it after reporting a socket error, so no
	 * later status is delivered.
	 */
	public SSLiveViewer.LiveViewListener listener;
	
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int lastFrameWidth = 0;
	private int lastFrameHeight = 0;
	
	private int viewWidth;
	private int viewHeight;
	
	private int lastViewWidth;
	private int lastViewHeight;
	
	private Bitmap frame;
	private Canvas lockedCanvas = null;
	private Paint paint;
	
	private Rect destRect;
	private Rect srcRect;
	
	private int lastFrameDelay;
	/**
	 * Only compared against lastFrameDelay in this class, so a change just forces destRect to be
	 * recomputed on the next frame.
	 */
	public int frameDelay;

	public UdpLiveStream(SurfaceHolder surfaceViewHolder, byte channel, final View view, String ipaddr) {
		surfaceHolder = surfaceViewHolder;
		this.channel = channel;
		running = true;
		listener = null;
		viewWidth = view.getWidth();
		viewHeight = view.getHeight();
		try {
			InetAddress destIP = InetAddress.getByName(ipaddr);
			address = destIP;
			socket = new DatagramSocket();
			socket.setSoTimeout(20000);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		lastViewWidth = viewWidth;
		lastViewHeight = viewHeight;
		
		// Until the first frame arrives the whole view is the target; a null srcRect makes
		// drawBitmap use the entire bitmap.
		destRect = new Rect(0, 0, viewWidth, viewHeight);
		srcRect = null;
		
		frameDelay = 500;
		lastFrameDelay = 500;
		
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// Opaque black fill that clears the canvas before each frame and so paints the bars around
		// the image.
		paint.setARGB(0xff, 0x0, 0x0, 0x0);
	}
	
	private void notifyStatus(int nStatus) {
		if(listener != null) listener.onStatusChanged(nStatus);
	}
	
	/**
	 * Keeps the frame's aspect ratio and centres it. For a 640x480 frame in a 1920x1080 view, full
	 * width needs height 1440, which is too tall, so the height becomes 1080 and the width 1440,
	 * giving left 240 and top 0.
	 */
	private void updateRect(int frameWidth, int frameHeight) {
		float f_ratio = (float)frameWidth / (float)frameHeight;
		int t_viewWidth = (int) (viewWidth);
		int t_viewHeight = (int) (t_viewWidth / f_ratio);
		if(t_viewHeight > viewHeight) {
			t_viewHeight = viewHeight;
			t_viewWidth = (int) (t_viewHeight * f_ratio);
		}
		int left = viewWidth / 2 - t_viewWidth / 2;
		int top = viewHeight / 2 - t_viewHeight / 2;
		destRect = new Rect(left, top, left + t_viewWidth, top + t_viewHeight);
		srcRect = null;
	}

	/**
	 * Does nothing if the constructor could not create a socket or the stream was stopped. channel
	 * is sent as decimal text, e.g. "live=1".
	 */
	private synchronized void connect() throws SocketException {
		if (socket != null && running) {
			socket.close();
			socket.disconnect();
			socket = new DatagramSocket();

			byte[] buf = ("live=" + channel).getBytes();
			DatagramPacket pakcet = new DatagramPacket(buf, buf.length, address, 9090);
			try {
				socket.send(pakcet);
				running = true;
			} catch (IOException e) {
				AppLogger.debug("live View connect socket error");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same lock as the drawing step; run applies the new size when it draws the next
	 * frame.
	 */
	public void setViewSize(int w, int h) {
		synchronized (surfaceHolder) {
			viewWidth = w;
			viewHeight = h;
		}
	}
	
	/**
	 * Closing the socket makes a receive blocked in run throw SocketException, which ends the
	 * loop.
	 */
	public synchronized void stopLiveView() {
		if(socket != null) {
			socket.close();
			socket.disconnect();
		}
		running = false;
	}

	@Override
	public void run() {
		SocketException exception;
		try {
			connect();
		} catch (SocketException e) {
			exception = e;
			exception.printStackTrace();
		}
		if (socket == null) {
			running = false;
		}

		// Each datagram is read into this 1024-byte buffer, so receive truncates any longer
		// payload.
		byte[] buf = new byte[1024];
		ByteArrayOutputStream totalStream = new ByteArrayOutputStream();
		int bufSize = 0;
		
		DatagramPacket packet = new DatagramPacket(buf, 1024, address, 9090);
		
		int total_cnt = 1;
		int error_cnt = 1;
		
		while (running) {
			lockedCanvas = null;
			try {
				socket.receive(packet);
				byte[] data = packet.getData();
				int readBuffLen = packet.getLength();
				
				String packetStr = new String(data, 0, data.length, StandardCharsets.UTF_8);
				
	            if(packetStr.indexOf("--jpeg--") > 0) AppLogger.debugWithTagIf(TAG, "udp image --jpeg-- pos : " + packetStr.indexOf("--jpeg--"), true);
	            
	            if(packetStr.startsWith("--jpeg--")) {
	            	if(bufSize > 0) {
	            		// A byte count that differs from the announced size means datagrams were
	            		// lost or extra, so the frame is dropped instead of decoded.
	            		if(bufSize != totalStream.size()) {
	            			frame = null;
	            			total_cnt++;
	            			error_cnt++;
	            			AppLogger.debugWithTagIf("udp image", "total count : "+ total_cnt + " error count : "+ error_cnt + " ratio : "+ ((float)error_cnt / (float)total_cnt) * 100f, true);
	            		}else {
		            		frame = BitmapFactory.decodeByteArray(totalStream.toByteArray(), 0, totalStream.toByteArray().length);
		            		total_cnt++;
	            		}
                        if(frame != null) {
	                       	frameWidth = frame.getWidth();
	                       	frameHeight = frame.getHeight();
	                       	// destRect is recomputed only when the frame size, the view size or
	                       	// frameDelay has changed since the last drawn frame.
	                       	if ((frameWidth == lastFrameWidth) && (frameHeight == lastFrameHeight)) {
	                       		if ((viewWidth == lastViewWidth) && (viewHeight == lastViewHeight)) {
	                       			if (frameDelay != lastFrameDelay) {
	                       				updateRect(frame.getWidth(), frame.getHeight());
	                       				lastFrameDelay = frameDelay;
	                       			}
	                       		} else {
	                       			updateRect(frame.getWidth(), frame.getHeight());
	                       			lastViewWidth = viewWidth;
	                       			lastViewHeight = viewHeight;
	                       		}
	                       	} else {
                       			updateRect(frame.getWidth(), frame.getHeight());
	                       		lastFrameWidth = frameWidth;
	                       		lastFrameHeight = frameHeight;
	                       	}
	                       	
	                       	try {
	                       		lockedCanvas = surfaceHolder.lockCanvas();
	                       		
	                       		synchronized (surfaceHolder) {
	                       			if(lockedCanvas != null && frame != null) {
		   		                        lockedCanvas.drawRect(0, 0, lockedCanvas.getWidth(), lockedCanvas.getHeight(), paint);
		    		                    lockedCanvas.drawBitmap(frame, srcRect, destRect, null);
	                       			}
	                       		}
	                       	} finally {
	                       		// lockCanvas returns null when the surface is not ready, so only a
	                       		// canvas that was actually obtained is unlocked.
	                       		if (lockedCanvas != null) surfaceHolder.unlockCanvasAndPost(lockedCanvas);
	                       	}
                        }
                        
	            		totalStream.reset();
	            	}
	            	
					// header: "--jpeg--" marker, then the frame size as a little-endian int in bytes 8..11
					if (readBuffLen >= 12) {
						// For bytes 8..11 of 0x10 0x27 0x00 0x00 this gives 10000 expected bytes.
						bufSize = ((data[8]&0xff)) + ((data[9]&0xff)<<8) + ((data[10]&0xff)<<16) + (data[11]<<24);
						totalStream.write(data, 12, readBuffLen-12);
					} else {
						// A header too short to hold a size leaves bufSize at 0, so the next
						// marker skips decoding.
						bufSize = 0;
					}
	            }else {
					// Appending stops once the collected bytes exceed the announced size, and the
					// size mismatch then drops the frame at the next marker.
					if (totalStream.size() <= bufSize) {
						totalStream.write(data, 0, readBuffLen);
					}
	            }
			} catch (SocketException e2) {
				// The socket was closed, for example by stopLiveView: report status 3, stop
				// looping and drop the listener.
				exception = e2;
				notifyStatus(3);
				running = false;
				listener = null;
				exception.printStackTrace();
			} catch (Exception e3) {
				// Any other error, such as a receive timeout, which is not a SocketException, is
				// only logged, and the loop waits for the next datagram.
				e3.printStackTrace();
			}
		}
	}
	
}
