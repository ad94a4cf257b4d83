/*
 * Checks NotificationRule.apply: it returns true for a matching event and publishes that event on
 * the rule's EventBus topic. A test subscriber queues whatever the topic receives. take reads an
 * expected number of events, then publishes a sentinel of its own, which must arrive next, so no
 * extra event slipped through. Events are built from a signature string for device 1234.
 */
package com.evreto.server.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.junit.After;
import org.junit.Test;

public class NotificationRuleTest {

	private static final ID DREAM = new ID(1234);

	private final BlockingQueue<Object> published = new LinkedBlockingQueue<>();
	private final EventTopicSubscriber<Object> subscriber = (topic, event) -> published.add(event);

	@After
	public void unsubscribe() {
		// Removed after each test so events from one test cannot reach the queue in a later one.
		EventBus.unsubscribe("rule-test", subscriber);
	}

	@Test
	public void forwardsEventsOfTheListedFieldsOrOfEveryFieldOfABareType() throws InterruptedException {
		// Matches fields 100 and 110 to 112 of VALVE objects, and any field of PROGRAM objects.
		NotificationRule rule = new NotificationRule("rule-test").addFields(ObjectType.VALVE, 100).addFieldRange(110, 112)
				.addType(ObjectType.PROGRAM);
		StateUpdateEvent valve100 = event("11:2.100");
		StateUpdateEvent valve112 = event("11:2.112");
		StateUpdateEvent program = event("32:1.250");

		// Field 113 lies past the range, 6:1 is a different object type, and an empty event has no
		// object, so these three return false.
		assertEquals(Arrays.asList(true, false, true, false, false, true),
				applyAll(rule, valve100, event("11:2.113"), valve112, event("6:1.100"), new StateUpdateEvent(), program));
		assertEquals(Arrays.asList(valve100, valve112, program), take(3));
	}

	@Test
	public void forwardsEventsWhoseSignatureMatchesThePattern() throws InterruptedException {
		// Only signatures with a 33:n part after the 32:n object match this pattern.
		NotificationRule rule = new NotificationRule("rule-test", "32:\\d+\\.33:\\d+\\.\\d+");
		StateUpdateEvent sequenceValve = event("32:1.33:2.5");
		StateUpdateEvent unsigned = event("32:1.5");
		// A null signature simply does not match; apply returns false without failing.
		unsigned.setFieldSignature(null);

		assertEquals(Arrays.asList(false, false, true), applyAll(rule, event("32:1.5"), unsigned, sequenceValve));
		assertEquals(Arrays.asList(sequenceValve), take(1));
	}

	private List<Boolean> applyAll(NotificationRule rule, StateUpdateEvent... events) {
		// EventBus holds plain subscriptions weakly, so a strong one keeps the subscriber until
		// the explicit unsubscribe.
		EventBus.subscribeStrongly("rule-test", subscriber);
		List<Boolean> applied = new ArrayList<>();
		for (StateUpdateEvent event : events) {
			applied.add(rule.apply(event));
		}
		return applied;
	}

	/** The next n published events, then checks that no other follows a last sentinel. */
	private List<Object> take(int n) throws InterruptedException {
		List<Object> events = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Waits up to five seconds for each event, allowing delivery on another thread.
			Object event = published.poll(5, TimeUnit.SECONDS);
			assertNotNull(event);
			events.add(event);
		}
		Object sentinel = new Object();
		// The sentinel is published after the expected events and must be the next one queued; any
		// extra event from the rule fails the test.
		EventBus.publish("rule-test", sentinel);
		assertEquals(sentinel, published.poll(5, TimeUnit.SECONDS));
		return events;
	}

	/** An event of DREAM 1234 for the field with the signature "container:index.field". */
	private static StateUpdateEvent event(String signature) {
		// "11:2.100" splits into 11, 2 and 100. The first two parts give the object, and the last
		// part is the field index, even in a longer signature such as 32:1.33:2.5.
		String[] parts = signature.split("[:.]");
		StateUpdateEvent event = new StateUpdateEvent();
		event.setDeviceID(DREAM);
		event.setObjectID(new ID(DREAM, Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
		event.setFieldIndex(Integer.parseInt(parts[parts.length - 1]));
		event.setFieldSignature(signature);
		return event;
	}
}
