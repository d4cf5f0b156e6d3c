package com.welbenex.ecs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A small curl: "-F name=@file;type=mime" (or "-F name=value") adds a part to a multipart/form-data
 * POST to the URL given as the other argument. Quotes put around a -F value, as on a shell line,
 * are stripped.
 */
public class JUrl {

	private final List<String> forms = new ArrayList<>();
	private String url;

	/** Takes curl-style arguments; returns this so that exec can follow. */
	public JUrl opt(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if ("-F".equals(args[i]) && i + 1 < args.length) {
				forms.add(args[++i].replaceAll("^\"|\"$", ""));
			} else {
				url = args[i];
			}
		}
		return this;
	}

	/**
	 * Sends the request and answers the reply's body; out, when not null, gets a copy of it. A
	 * status other than 2xx, or no answer, throws IOException.
	 */
	public String exec(OutputStream out) throws IOException {
		String boundary = "----JUrl" + UUID.randomUUID();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String form : forms) {
			int eq = form.indexOf('=');
			String name = form.substring(0, eq);
			String value = form.substring(eq + 1);
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
			byte[] content;
			if (value.startsWith("@")) {
				String[] fileAndType = value.substring(1).split(";type=", 2);
				Path file = Path.of(fileAndType[0]);
				content = Files.readAllBytes(file);
				head += "; filename=\"" + file.getFileName() + "\"\r\nContent-Type: "
						+ (fileAndType.length > 1 ? fileAndType[1] : "application/octet-stream");
			} else {
				content = value.getBytes(StandardCharsets.UTF_8);
			}
			body.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(content);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpRequest request;
		try {
			request = HttpRequest.newBuilder(URI.create(url))
					.header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new IOException("Bad URL: " + url, e);
		}
		HttpResponse<byte[]> response;
		try {
			response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		if (out != null) {
			out.write(response.body());
		}
		if (response.statusCode() / 100 != 2) {
			throw new IOException("HTTP " + response.statusCode() + " from " + url);
		}
		return new String(response.body(), StandardCharsets.UTF_8);
	}
}
