package com.palm.luna.service;

import com.palm.oasis.activerecord.LunaARService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the host's start of a Java service: creates the service class named by the first
 * argument, calls its init, then reads one request a line, "method {json}", calls the public
 * method of that name with a ServiceMessage and prints its reply as one line.
 */
public class Launcher {
	public static void main(String[] args) throws Exception {
		LunaARService service = start(args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.isBlank()) {
				out.println(handle(service, line.trim()));
			}
		}
	}

	public static LunaARService start(String className) throws ReflectiveOperationException {
		LunaARService service = (LunaARService) Class.forName(className).getDeclaredConstructor().newInstance();
		Method init = LunaARService.class.getDeclaredMethod("init");
		init.setAccessible(true);
		init.invoke(service);
		return service;
	}

	/**
	 * A handler that returns without replying answers {"returnValue":true}; one that throws
	 * answers {"returnValue":false,"errorText":"..."}.
	 */
	public static String handle(Object service, String request) {
		int space = request.indexOf(' ');
		ServiceMessage msg = new ServiceMessage(space < 0 ? "{}" : request.substring(space + 1));
		Throwable error;
		try {
			service.getClass().getMethod(space < 0 ? request : request.substring(0, space), ServiceMessage.class)
					.invoke(service, msg);
			return msg.reply != null ? msg.reply : "{\"returnValue\":true}";
		} catch (InvocationTargetException e) {
			error = e.getCause();
		} catch (ReflectiveOperationException e) {
			error = e;
		}
		return new JSONObject().put("returnValue", false).put("errorText", String.valueOf(error)).toString();
	}
}
