// Stand-in for the cloud document store: its client is not served here and its server can't be had.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the documents in memory, by collection and id, for as long as the process runs.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public synchronized CollectionReference collection(String name) {
        if (!collections.containsKey(name)) {
            collections.put(name, new LinkedHashMap<>());
        }
        return new CollectionReference(collections.get(name));
    }

    public static class CollectionReference {
        private final Map<String, Map<String, Object>> documents;

        CollectionReference(Map<String, Map<String, Object>> documents) {
            this.documents = documents;
        }

        public DocumentReference document(String id) {
            return new DocumentReference(documents, id);
        }

        /**
         * A new document under a random id.
         */
        public DocumentReference document() {
            return document(UUID.randomUUID().toString());
        }

        /**
         * The stored documents by id.
         */
        public Map<String, Map<String, Object>> getDocuments() {
            // The real CollectionReference has no such getter; reads there go through get(), which
            // returns a task of a query snapshot.
            return documents;
        }
    }

    public static class DocumentReference {
        private final Map<String, Map<String, Object>> documents;
        private final String id;

        DocumentReference(Map<String, Map<String, Object>> documents, String id) {
            this.documents = documents;
            this.id = id;
        }

        /**
         * Replaces the document with a copy of the data.
         */
        public Task<Void> set(Map<String, Object> data) {
            synchronized (documents) {
                documents.put(id, new HashMap<>(data));
            }
            // Completes at once; the real task finishes only when the server has the write.
            return Tasks.forResult(null);
        }
    }
}
