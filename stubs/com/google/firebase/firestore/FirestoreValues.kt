// Part of the Cloud Firestore stand-in (com.google.firebase:firebase-firestore): how values are
// stored (whole numbers as Long, fractions as Double, Date as Timestamp, enums by name, objects as
// maps of their fields), compared, merged, and turned back into model objects by field name.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Date

@Suppress("UNCHECKED_CAST")
internal object FirestoreValues {

    // ── Into stored form (FieldValue markers are kept for the store to resolve) ──
    fun toStored(value: Any?): Any? = when (value) {
        // Char values and arrays are stored here, as a string and as a list; the real client
        // rejects both when serializing.
        null, is String, is Boolean, is Timestamp, is FieldValue, is DocumentReference -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Number -> value.toDouble()
        is Char -> value.toString()
        is Date -> Timestamp(value)
        is Enum<*> -> value.name
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { map -> value.forEach { (k, v) -> map[k.toString()] = toStored(v) } }
        is Iterable<*> -> value.map { toStored(it) }
        is Array<*> -> value.map { toStored(it) }
        else -> LinkedHashMap<String, Any?>().also { map -> fieldsOf(value.javaClass).forEach { map[it.name] = toStored(it.get(value)) } }
    }

    /** The fields an object is written from and read into: its own and inherited instance fields. */
    private fun fieldsOf(type: Class<*>): List<Field> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic && '$' !in it.name }
            .onEach { it.isAccessible = true }
            .toList()

    // ── Resolving FieldValue markers against what is stored ──
    fun resolve(value: Any?, old: Any?): Any? = when (value) {
        is FieldValue.ServerTimestamp -> Timestamp.now()
        is FieldValue.Increment -> {
            val stored = old as? Number
            when {
                stored == null -> value.operand
                stored is Double || value.operand is Double -> stored.toDouble() + value.operand.toDouble()
                else -> stored.toLong() + value.operand.toLong()
            }
        }
        is FieldValue.ArrayUnion -> (old as? List<*>).orEmpty().toMutableList().also { list ->
            value.elements.forEach { element -> if (list.none { same(it, element) }) list += element }
        }
        is FieldValue.ArrayRemove -> (old as? List<*>).orEmpty().filter { stored -> value.elements.none { same(stored, it) } }
        is Map<*, *> -> resolveMap(value as Map<String, Any?>, old as? Map<String, Any?>)
        else -> value
    }

    /** A whole new map (as set() without merge writes it). */
    fun resolveMap(data: Map<String, Any?>, old: Map<String, Any?>?): Map<String, Any?> =
        LinkedHashMap<String, Any?>().also { map ->
            data.forEach { (k, v) -> if (v !is FieldValue.Delete) map[k] = resolve(v, old?.get(k)) }
        }

    /** [data] merged into [old], nested maps merged too (as set() with SetOptions.merge() writes it). */
    fun merge(old: Map<String, Any?>?, data: Map<String, Any?>): Map<String, Any?> {
        val map = LinkedHashMap(old.orEmpty())
        for ((k, v) in data) when (v) {
            is FieldValue.Delete -> map.remove(k)
            is Map<*, *> -> map[k] = merge(map[k] as? Map<String, Any?>, v as Map<String, Any?>)
            else -> map[k] = resolve(v, map[k])
        }
        return map
    }

    /** [data] with the field at [path] (a dotted field name, split) replaced, as update() writes it. */
    fun setPath(data: Map<String, Any?>, path: List<String>, value: Any?): Map<String, Any?> {
        val map = LinkedHashMap(data)
        val key = path.first()
        when {
            path.size > 1 -> map[key] = setPath(data[key] as? Map<String, Any?> ?: emptyMap(), path.drop(1), value)
            value is FieldValue.Delete -> map.remove(key)
            else -> map[key] = resolve(value, data[key])
        }
        return map
    }

    // ── Reading ──
    fun hasPath(data: Map<String, Any?>, field: String): Boolean {
        val path = field.split('.')
        val parent = path.dropLast(1).fold(data as Any?) { value, key -> (value as? Map<*, *>)?.get(key) }
        return parent is Map<*, *> && parent.containsKey(path.last())
    }

    fun getPath(data: Map<String, Any?>, field: String): Any? =
        field.split('.').fold(data as Any?) { value, key -> (value as? Map<*, *>)?.get(key) }

    /** A deep copy, so callers may change what they read without touching the store. */
    fun copy(value: Any?): Any? = when (value) {
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { map -> value.forEach { (k, v) -> map[k as String] = copy(v) } }
        is List<*> -> value.mapTo(ArrayList()) { copy(it) }
        else -> value
    }

    // ── Comparing (numbers by value, whichever their type) ──
    private fun kind(value: Any?): Int = when (value) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        is DocumentReference -> 5
        is List<*> -> 6
        is Map<*, *> -> 7
        else -> 8
    }

    fun sameKind(a: Any?, b: Any?): Boolean = kind(a) == kind(b)

    fun compare(a: Any?, b: Any?): Int {
        if (kind(a) != kind(b)) return kind(a).compareTo(kind(b))
        return when (a) {
            is Boolean -> a.compareTo(b as Boolean)
            is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
            is Number -> a.toDouble().compareTo((b as Number).toDouble())
            is Timestamp -> a.compareTo(b as Timestamp)
            is String -> a.compareTo(b as String)
            is DocumentReference -> a.path.compareTo((b as DocumentReference).path)
            is List<*> -> {
                val other = b as List<*>
                a.zip(other).map { (x, y) -> compare(x, y) }.firstOrNull { it != 0 } ?: a.size.compareTo(other.size)
            }
            else -> 0
        }
    }

    fun same(a: Any?, b: Any?): Boolean = when {
        a is List<*> && b is List<*> -> a.size == b.size && a.zip(b).all { (x, y) -> same(x, y) }
        a is Map<*, *> && b is Map<*, *> -> a.keys == b.keys && a.keys.all { same(a[it], b[it]) }
        else -> kind(a) == kind(b) && kind(a) < 6 && compare(a, b) == 0
    }

    // ── Into model objects: fields filled by name, unknown ones ignored ──
    fun <T> toObject(data: Map<String, Any?>, type: Class<T>): T {
        val constructor = try {
            type.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("${type.name} has no constructor without arguments, so it cannot be read from a document")
        }
        constructor.isAccessible = true
        val target = constructor.newInstance()
        for (field in fieldsOf(type)) {
            if (!data.containsKey(field.name)) continue
            val value = convert(data[field.name], field.genericType, "${type.simpleName}.${field.name}")
            if (value != null || !field.type.isPrimitive) field.set(target, value)
        }
        return target
    }

    private fun convert(value: Any?, type: Type, where: String): Any? {
        if (value == null) return null
        val raw = rawClass(type)
        fun wrong(): Nothing = throw RuntimeException("Cannot put a ${value.javaClass.simpleName} into $where (${raw.simpleName})")
        fun number() = value as? Number ?: wrong()
        return when {
            raw == Any::class.java -> copy(value)
            raw == String::class.java -> value as? String ?: wrong()
            // Whole numbers outside the Int range wrap silently here; for example, a stored
            // 3000000000 becomes -1294967296. The real client throws for a value outside the
            // 32-bit range.
            raw == Int::class.javaPrimitiveType || raw == Int::class.javaObjectType -> number().toInt()
            raw == Long::class.javaPrimitiveType || raw == Long::class.javaObjectType -> number().toLong()
            raw == Double::class.javaPrimitiveType || raw == Double::class.javaObjectType -> number().toDouble()
            raw == Float::class.javaPrimitiveType || raw == Float::class.javaObjectType -> number().toFloat()
            raw == Boolean::class.javaPrimitiveType || raw == Boolean::class.javaObjectType -> value as? Boolean ?: wrong()
            raw == Timestamp::class.java -> value as? Timestamp ?: wrong()
            raw == Date::class.java -> (value as? Timestamp ?: wrong()).toDate()
            raw == DocumentReference::class.java -> value as? DocumentReference ?: wrong()
            raw.isEnum -> raw.enumConstants.firstOrNull { (it as Enum<*>).name == value } ?: wrong()
            raw.isAssignableFrom(ArrayList::class.java) ->
                (value as? List<*> ?: wrong()).mapTo(ArrayList()) { convert(it, typeArgument(type, 0), where) }
            raw.isAssignableFrom(LinkedHashMap::class.java) -> LinkedHashMap<String, Any?>().also { map ->
                (value as? Map<*, *> ?: wrong()).forEach { (k, v) -> map[k as String] = convert(v, typeArgument(type, 1), where) }
            }
            else -> toObject(value as? Map<String, Any?> ?: wrong(), raw)
        }
    }

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is WildcardType -> rawClass(type.upperBounds.first())
        else -> Any::class.java
    }

    private fun typeArgument(type: Type, index: Int): Type =
        (type as? ParameterizedType)?.actualTypeArguments?.getOrNull(index) ?: Any::class.java
}
