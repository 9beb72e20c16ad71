/*
 * Queues MQTT v5 client events as string maps for a caller to drain by polling, with the same
 * message fields as the v3 callback. Arriving messages give "action" "message" and disconnections
 * give "connectionlost"; errors, auth packets, delivery and connect completion add nothing. Only
 * newMessages and getMessage read the private queue, and its concurrent type lets the callbacks
 * add from another thread.
 */
package zalriRia.mqtt;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class TclMqttv5Callback implements MqttCallback {
	
	private Queue<HashMap<String, String>> eventqueue = new ConcurrentLinkedQueue<>();
	
	public TclMqttv5Callback() {
		
	}
	
	public Integer newMessages() {
		return eventqueue.size();
	}
	
	public HashMap<String, String> getMessage() {
		// Returns null rather than throwing once every queued event has been taken.
		return eventqueue.poll();
	}

	/**
	 * Maps null to "" and returns any other value unchanged, so no value put in an event map is
	 * null.
	 */
	public String nullToTcl(final String arg) {
		if (arg == null) {
			return "";
		} else {
			return arg; 
		}
	}
	
	@Override
	public void disconnected(MqttDisconnectResponse disconnectResponse) {
		final HashMap<String, String> keyValue = new HashMap<>();
		keyValue.put("action", "connectionlost");
		// The disconnect event adds "code", "reason" and "server" to the v3 fields. The reason,
		// server and message values become "" when absent.
		keyValue.put("code", nullToTcl(String.valueOf(disconnectResponse.getReturnCode())));
		keyValue.put("reason", nullToTcl(disconnectResponse.getReasonString()));
		keyValue.put("server", nullToTcl(disconnectResponse.getServerReference()));
		// The exception's full string form is stored here, not just its message as the v3
		// connectionlost event does.
		keyValue.put("message", disconnectResponse.getException() == null ? "" : String.valueOf(disconnectResponse.getException()));
		eventqueue.add(keyValue);
	}

	public void mqttErrorOccurred(MqttException exception) {
		
	}

	@Override
	public void deliveryComplete(IMqttToken token) {
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		final HashMap<String, String> keyValue = new HashMap<>();
		keyValue.put("action", "message");
		keyValue.put("topic", nullToTcl(topic));
		keyValue.put("qos", nullToTcl(String.valueOf(message.getQos())));
		keyValue.put("id", nullToTcl(String.valueOf(message.getId())));
		keyValue.put("content", nullToTcl(new String(message.getPayload())));
		eventqueue.add(keyValue);
	}
	
	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties)
	{
		
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI)
	{
		
	}

}
