/*
 * Checks both callbacks end to end through real Paho clients. A test subscribes and publishes on
 * its own topic, waits until the callback reports the expected number of queued events, then
 * drains the queue through getMessage and checks each event map. Takeover tests open a second
 * client with the same id, which makes the broker drop the first client and should leave one
 * connectionlost event in its callback.
 */
package zalriRia.mqtt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;

/**
 * Runs both callbacks on real Paho clients against the broker that MQTT_BROKER names.
 */
class TclMqttCallbackTest {

	private static final String BROKER = System.getenv().getOrDefault("MQTT_BROKER", "tcp://localhost:1883");

	/**
	 * JUnit builds a new instance for each test, so each test gets its own client id and topic and
	 * cannot see another run's messages.
	 */
	private final String id = "zalriRia-test-" + System.nanoTime();

	private final String topic = "zalriRia/test/" + System.nanoTime();

	private MqttClient v3(final TclMqttv3Callback callback) throws Exception {
		final MqttClient client = new MqttClient(BROKER, id, new MemoryPersistence());
		client.setCallback(callback);
		client.connect();
		return client;
	}

	private org.eclipse.paho.mqttv5.client.MqttClient v5(final TclMqttv5Callback callback) throws Exception {
		final org.eclipse.paho.mqttv5.client.MqttClient client = new org.eclipse.paho.mqttv5.client.MqttClient(
				BROKER, id, new org.eclipse.paho.mqttv5.client.persist.MemoryPersistence());
		client.setCallback(callback);
		client.connect();
		return client;
	}

	/**
	 * Polls at most 100 times at 50 ms, about five seconds, then requires the exact count, so an
	 * extra queued event fails as surely as a missing one.
	 */
	private static void await(final Supplier<Integer> newMessages, final int count) throws InterruptedException {
		for (int i = 0; i < 100 && newMessages.get() < count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, newMessages.get());
	}

	/**
	 * Events must come out in publish order, with QoS 1 as the string "1" and a positive message
	 * id, and the queue must then be empty, with getMessage giving null.
	 */
	private void assertMessages(final Supplier<HashMap<String, String>> getMessage) {
		for (final String content : new String[] {"one", "two"}) {
			final HashMap<String, String> event = getMessage.get();
			assertEquals("message", event.get("action"));
			assertEquals(topic, event.get("topic"));
			assertEquals("1", event.get("qos"));
			assertTrue(Integer.parseInt(event.get("id")) > 0);
			assertEquals(content, event.get("content"));
		}
		assertNull(getMessage.get());
	}

	@Test
	void v3MessagesAreQueuedInArrivalOrder() throws Exception {
		final TclMqttv3Callback callback = new TclMqttv3Callback();
		final MqttClient client = v3(callback);
		client.subscribe(topic, 1);
		client.publish(topic, "one".getBytes(), 1, false);
		client.publish(topic, "two".getBytes(), 1, false);
		await(callback::newMessages, 2);
		assertMessages(callback::getMessage);
		client.disconnect();
		client.close();
	}

	@Test
	void v3TakeoverQueuesConnectionLost() throws Exception {
		final TclMqttv3Callback callback = new TclMqttv3Callback();
		final MqttClient client = v3(callback);
		// Uses the same id as client, so the broker disconnects client and its callback should
		// queue the loss.
		final MqttClient other = v3(new TclMqttv3Callback());
		await(callback::newMessages, 1);
		final HashMap<String, String> event = callback.getMessage();
		assertEquals("connectionlost", event.get("action"));
		assertEquals("Connection lost", event.get("message"));
		other.disconnect();
		other.close();
		// Only close here, because the takeover has already disconnected client.
		client.close();
	}

	@Test
	void v5MessagesAreQueuedInArrivalOrder() throws Exception {
		final TclMqttv5Callback callback = new TclMqttv5Callback();
		final org.eclipse.paho.mqttv5.client.MqttClient client = v5(callback);
		client.subscribe(topic, 1);
		client.publish(topic, "one".getBytes(), 1, false);
		client.publish(topic, "two".getBytes(), 1, false);
		await(callback::newMessages, 2);
		assertMessages(callback::getMessage);
		client.disconnect();
		client.close();
	}

	@Test
	void v5TakeoverQueuesConnectionLost() throws Exception {
		final TclMqttv5Callback callback = new TclMqttv5Callback();
		final org.eclipse.paho.mqttv5.client.MqttClient client = v5(callback);
		final org.eclipse.paho.mqttv5.client.MqttClient other = v5(new TclMqttv5Callback());
		await(callback::newMessages, 1);
		final HashMap<String, String> event = callback.getMessage();
		// The v5 event carries exactly these five keys, with server empty for this loss.
		assertEquals(Set.of("action", "code", "reason", "server", "message"), event.keySet());
		assertEquals("connectionlost", event.get("action"));
		assertEquals("", event.get("server"));
		other.disconnect();
		other.close();
		client.close();
	}
}
