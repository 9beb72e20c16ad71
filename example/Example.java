/*
 * Runs one of two demos chosen by the first argument: a PDF blank check that prints true or false,
 * or an MQTT subscriber over protocol v3 or v5. In the MQTT demos the callback queues events and
 * poll prints them for a fixed number of seconds. Any first argument other than pdf or v3 takes
 * the v5 path.
 */
import java.util.HashMap;
import java.util.function.Supplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import zalriRia.mqtt.TclMqttv3Callback;
import zalriRia.mqtt.TclMqttv5Callback;
import zalriRia.pdf.PdfBoxExtension;

/**
 * Does a caller's part with each class: "pdf FILE PERCENTAGE", or "v3 BROKER TOPIC SECONDS" and
 * "v5 BROKER TOPIC SECONDS", which connect as client id zalriRia-example and print each event map.
 */
public class Example {

	public static void main(final String[] args) throws Exception {
		if (args[0].equals("pdf")) {
			System.out.println(new PdfBoxExtension().isBlank(args[1], Integer.valueOf(args[2])));
		} else if (args[0].equals("v3")) {
			final MqttClient client = new MqttClient(args[1], "zalriRia-example", new MemoryPersistence());
			final TclMqttv3Callback callback = new TclMqttv3Callback();
			client.setCallback(callback);
			client.connect();
			client.subscribe(args[2]);
			poll(args[3], callback::newMessages, callback::getMessage);
			// Disconnect only while still connected, since the broker may have dropped the link
			// during polling; close runs either way to release the client.
			if (client.isConnected()) client.disconnect();
			client.close();
		} else {
			final org.eclipse.paho.mqttv5.client.MqttClient client = new org.eclipse.paho.mqttv5.client.MqttClient(
					args[1], "zalriRia-example", new org.eclipse.paho.mqttv5.client.persist.MemoryPersistence());
			final TclMqttv5Callback callback = new TclMqttv5Callback();
			client.setCallback(callback);
			client.connect();
			client.subscribe(args[2], 1);
			poll(args[3], callback::newMessages, callback::getMessage);
			if (client.isConnected()) client.disconnect();
			client.close();
		}
	}

	private static void poll(final String seconds, final Supplier<Integer> newMessages,
			final Supplier<HashMap<String, String>> getMessage) throws InterruptedException {
		// The deadline is absolute wall-clock time, so "5" gives now plus 5000 ms.
		final long end = System.currentTimeMillis() + 1000L * Integer.parseInt(seconds);
		while (System.currentTimeMillis() < end) {
			// The count is read once per pass, so events that arrive while printing wait for the
			// next 100 ms pass.
			for (int n = newMessages.get(); n > 0; n--) {
				System.out.println(getMessage.get());
			}
			Thread.sleep(100);
		}
	}
}
