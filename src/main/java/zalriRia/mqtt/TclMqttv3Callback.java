/*
 * Turns MQTT v3 client callbacks into string maps and queues them for a caller to drain by
 * polling. Each arriving message or lost connection becomes one map whose "action" key is
 * "message" or "connectionlost"; delivery confirmations add nothing.
 */
package zalriRia.mqtt;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class TclMqttv3Callback implements MqttCallback {
	
	/**
	 * ConcurrentLinkedQueue lets the callback methods add events while another thread counts and
	 * polls them, without locking.
	 */
	private Queue<HashMap<String, String>> eventqueue = new ConcurrentLinkedQueue<>();
	
	public TclMqttv3Callback() {
	}
	
	public Integer newMessages() {
		return eventqueue.size();
	}
	
	/**
	 * Removes and returns the oldest event, or null when the queue is empty.
	 */
	public HashMap<String, String> getMessage() {
		return eventqueue.poll();
	}

	public String nullToTcl(final String arg) {
		if (arg == null) {
			return "";
		} else {
			return arg; 
		}
	}
	
	@Override
	public void connectionLost(Throwable cause) {
		final HashMap<String, String> keyValue = new HashMap<>();
		keyValue.put("action", "connectionlost");
		keyValue.put("message", nullToTcl(cause.getMessage()));
		eventqueue.add(keyValue);		
	}
	
	@Override
    public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		final HashMap<String, String> keyValue = new HashMap<>();
		keyValue.put("action", "message");
		keyValue.put("topic", nullToTcl(topic));
		keyValue.put("qos", nullToTcl(String.valueOf(message.getQos())));
		keyValue.put("id", nullToTcl(String.valueOf(message.getId())));
		// The payload bytes are decoded with the platform default charset.
		keyValue.put("content", nullToTcl(new String(message.getPayload())));
		eventqueue.add(keyValue);
	}

}
