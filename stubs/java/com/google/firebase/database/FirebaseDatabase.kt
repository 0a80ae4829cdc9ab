// Stand-in for the Firebase Realtime Database client, whose server can't be had here: one
// in-memory database per process, with only the members that ChatManager calls.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    private val root = TreeMap<String, Any>()
    internal val listeners = mutableListOf<Pair<Query, ValueEventListener>>()
    private var pushCount = 0L

    fun getReference(path: String) = DatabaseReference(this, path.trim('/'))

    // Time first, then a counter: keys sort in the order push() made them.
    @Synchronized internal fun pushKey() = "%013d%08d".format(System.currentTimeMillis(), ++pushCount)

    // A node with children comes as a copy, so that later writes leave it as it was.
    @Synchronized internal fun read(path: String): Any? = path.split('/')
        .fold(root as Any?) { node, name -> (node as? Map<*, *>)?.get(name) }.let { if (it is Map<*, *>) TreeMap(it) else it }

    @Suppress("UNCHECKED_CAST")
    @Synchronized internal fun write(path: String, value: Any?) {
        val names = path.split('/')
        var node = root
        for (name in names.dropLast(1)) node = node.getOrPut(name) { TreeMap<String, Any>() } as TreeMap<String, Any>
        if (value == null) node.remove(names.last()) else node[names.last()] = value
        listeners.filter { (query, _) -> "$path/".startsWith("${query.path}/") || "${query.path}/".startsWith("$path/") }
            .forEach { (query, listener) -> query.deliver(listener, false) }
    }

    companion object {
        private val database by lazy { FirebaseDatabase() }

        @JvmStatic fun getInstance() = database
    }
}

open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: String,
    private val limit: Int = Int.MAX_VALUE
) {
    fun limitToLast(limit: Int) = Query(database, path, limit)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        synchronized(database) { database.listeners += this to listener }
        deliver(listener, false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = deliver(listener, true)

    fun removeEventListener(listener: ValueEventListener) {
        synchronized(database) { database.listeners.removeAll { it.second === listener } }
    }

    // Takes the snapshot now and hands it to the listener on the main thread, unless removed by then.
    internal fun deliver(listener: ValueEventListener, once: Boolean) {
        val value = database.read(path)
        if (value is TreeMap<*, *>) while (value.size > limit) value.pollFirstEntry()
        val snapshot = DataSnapshot(DatabaseReference(database, path), value)
        Handler(Looper.getMainLooper()).post {
            if (once || synchronized(database) { database.listeners.any { it.second === listener } }) {
                listener.onDataChange(snapshot)
            }
        }
    }
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: String) : Query(database, path) {
    fun push() = DatabaseReference(database, "$path/${database.pushKey()}")

    /**
     * Writes at once and returns an already finished task; Firebase finishes the task only when
     * the server has accepted the write.
     */
    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun removeValue() = setValue(null)
}

class DataSnapshot internal constructor(val ref: DatabaseReference, private val value: Any?) {
    val key: String get() = ref.path.substringAfterLast('/')

    val children: List<DataSnapshot>
        get() = (value as? Map<*, *>).orEmpty().map { (name, child) ->
            DataSnapshot(DatabaseReference(ref.database, "${ref.path}/$name"), child)
        }

    /**
     * Casts the stored object to the class, unlike Firebase, which converts stored data into a new
     * instance of that class.
     */
    fun <T> getValue(type: Class<T>): T? = value?.let(type::cast)
}

class DatabaseError(val message: String) {
    fun toException() = RuntimeException(message)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    /**
     * Nothing in this stub ever calls onCancelled, while Firebase calls it when a listener is
     * refused, for example by security rules.
     */
    fun onCancelled(error: DatabaseError)
}
