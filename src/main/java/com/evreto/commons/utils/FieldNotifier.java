/*
 * Routes changed image fields to a per-thread destination, so code that changes fields can report
 * them without knowing who listens. When the current thread has a topic, each field is published
 * with Events.pulse to that topic and nothing else happens. Otherwise each field is added to the
 * thread's field trap, and its idd-format strings to the thread's idd trap, for whichever traps
 * are set. setTopic and setTraps install these destinations for the current thread only.
 */
package com.evreto.commons.utils;

import com.evreto.commons.idd.ImageField;
import com.evreto.server.core.events.Events;

import java.util.Collection;
import java.util.Set;

public class FieldNotifier {

    /**
     * Thread-local, so a topic or trap set on one thread never affects notifications from another;
     * a set value stays on the thread until it is replaced.
     */
    private static final ThreadLocal<String> topic = new ThreadLocal<>();
    private static final ThreadLocal<Collection<ImageField>> fieldTrap = new ThreadLocal<>();
    private static final ThreadLocal<Collection<String>> iddTrap = new ThreadLocal<>();

    /**
     * A null field is ignored in every branch, but when a topic is set the traps are still
     * skipped.
     */
    public static void notify(ImageField field) {
        String topicName = topic.get();
        if (topicName != null) {
            if (field != null) {
                Events.pulse(topicName, field);
            }
            return;
        }

        Collection<ImageField> fields = fieldTrap.get();
        if (fields != null) {
            if (field != null) {
                fields.add(field);
            }
        }

        Collection<String> updates = iddTrap.get();
        if (updates != null) {
            if (field != null) {
                updates.addAll(field.toIddFormat());
            }
        }
    }

    /**
     * Like the single-field form, except that the idd strings come from toIddFormat(pos).
     */
    public static void notify(ImageField field, int pos) {
        String topicName = topic.get();
        if (topicName != null) {
            if (field != null) {
                Events.pulse(topicName, field);
            }
            return;
        }

        Collection<ImageField> fields = fieldTrap.get();
        if (fields != null) {
            if (field != null) {
                fields.add(field);
            }
        }

        Collection<String> updates = iddTrap.get();
        if (updates != null) {
            if (field != null) {
                updates.addAll(field.toIddFormat(pos));
            }
        }
    }

    /**
     * Each field is pulsed or trapped in turn, and the idd strings use position 0. Elements are
     * not checked for null here.
     */
    public static void notify(Collection<ImageField> fields) {
        String topicName = topic.get();
        if (topicName != null) {
            for (ImageField field : fields) {
                Events.pulse(topicName, field);
            }
            return;
        }

        Collection<ImageField> trap = fieldTrap.get();
        if (trap != null) {
            trap.addAll(fields);
        }

        Collection<String> updates = iddTrap.get();
        if (updates != null) {
            for (ImageField field : fields) {
                updates.addAll(field.toIddFormat(0));
            }
        }
    }

    /**
     * Passing null removes the topic, so later notifications go to the traps.
     */
    public static void setTopic(String topicName) {
        topic.set(topicName);
    }

    /**
     * A null argument leaves the current trap in place, so a trap cannot be cleared through this
     * method. The given sets are used directly and filled by notify.
     */
    public static void setTraps(Set fields, Set updates) {
        if (fields != null) {
            fieldTrap.set(fields);
        }
        if (updates != null) {
            iddTrap.set(updates);
        }
    }
}
