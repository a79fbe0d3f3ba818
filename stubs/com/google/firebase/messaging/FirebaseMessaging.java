// Stand-in for Firebase Cloud Messaging (its topics live on Google's servers through Play services): keeps the topics this install (its FirebaseInstanceId) subscribes to.
package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final String TOPIC_PREFIX = "/topics/";

    private static FirebaseMessaging instance;

    private final FirebaseInstanceId instanceId;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        if (instance == null || instance.instanceId != instanceId) {
            instance = new FirebaseMessaging(instanceId);
        }
        return instance;
    }

    private FirebaseMessaging(FirebaseInstanceId instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * This only adds the name to an in-memory set; the Firebase SDK sends the subscription to its
     * servers instead.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(checkTopic(topic));
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(checkTopic(topic));
    }

    /** The topics this install is subscribed to. */
    public synchronized Set<String> getSubscribedTopics() {
        // The Firebase SDK has no method that lists subscribed topics.
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    private static String checkTopic(String topic) {
        if (topic != null && topic.startsWith(TOPIC_PREFIX)) {
            topic = topic.substring(TOPIC_PREFIX.length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return topic;
    }
}
