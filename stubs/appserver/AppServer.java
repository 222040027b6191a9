// Stand-in for the app maker's server of other apps, which can't be had: it serves the apps of a
// folder of images, one image per app, named by the app's package (com.example.app.png).
// Start it with: java stubs/appserver/AppServer.java FOLDER PORT
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public final class AppServer {
	/**
	 * A POST to /apps answers a JSON array with the package, image URL, width and height of each
	 * image in the folder; a GET of /images/NAME answers that image.
	 */
	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/apps", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				StringBuilder json = new StringBuilder("[");
				File[] images = folder.listFiles();
				for (File image : images == null ? new File[0] : images) {
					BufferedImage pixels = ImageIO.read(image);
					if (pixels == null) {
						continue;
					}
					String name = image.getName();
					json.append(json.length() > 1 ? "," : "")
							.append("{\"package\":\"").append(name.substring(0, name.lastIndexOf('.')))
							.append("\",\"image\":\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
							.append("/images/").append(name)
							.append("\",\"width\":").append(pixels.getWidth())
							.append(",\"height\":").append(pixels.getHeight()).append("}");
				}
				send(exchange, json.append("]").toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/images/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File image = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
				if (image.isFile()) {
					send(exchange, Files.readAllBytes(image.toPath()));
				} else {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
				}
			}
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
	}
}
