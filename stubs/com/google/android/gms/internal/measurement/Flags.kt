// Stand-in for the measurement library's config flags: each group's n supplies the group (get()
// stands in for loading it), and each flag's a() gives its default value.
@file:Suppress("ClassName")

package com.google.android.gms.internal.measurement

/**
 * Each flag's a() returns the fixed value it was built with, and each group's get() returns the
 * same shared instance, so no flag here reads stored or remote configuration.
 */
class MeasurementFlag(private val value: Any) {
    fun a(): Any = value
}

open class FlagGroup {
    fun get(): FlagGroup = this
}

class f3_2 : FlagGroup() { companion object { @JvmField val n = f3_2() } }
class g3_2 : FlagGroup() { companion object { @JvmField val n = g3_2() } }
class K3 : FlagGroup() { companion object { @JvmField val n = K3() } }
class s3 : FlagGroup() { companion object { @JvmField val n = s3() } }
class b4 : FlagGroup() { companion object { @JvmField val n = b4() } }
class r3 : FlagGroup() { companion object { @JvmField val n = r3() } }
class W3 : FlagGroup() { companion object { @JvmField val n = W3() } }
class D3 : FlagGroup() { companion object { @JvmField val n = D3() } }
class c4 : FlagGroup() { companion object { @JvmField val n = c4() } }
class J3 : FlagGroup() { companion object { @JvmField val n = J3() } }
class Q3 : FlagGroup() { companion object { @JvmField val n = Q3() } }

object h3_2 {
    @JvmField val j = MeasurementFlag("events")
    @JvmField val T = MeasurementFlag("triggers")
    @JvmField val R = MeasurementFlag(3_600_000L)
    @JvmField val P = MeasurementFlag(100L)
    @JvmField val t = MeasurementFlag(1000L)
    @JvmField val O = MeasurementFlag(500L)
    @JvmField val u = MeasurementFlag(25L)
    @JvmField val b0 = MeasurementFlag(10L)
    @JvmField val z = MeasurementFlag(5L)
    @JvmField val j0 = MeasurementFlag(20L)
    @JvmField val a0 = MeasurementFlag(60_000L)
    @JvmField val c = MeasurementFlag(true)
    @JvmField val A = MeasurementFlag(false)
}

object i3_2 { @JvmField val a = MeasurementFlag(200L) }
object M3 { @JvmField val a = MeasurementFlag(true) }
object u3 {
    @JvmField val a = MeasurementFlag(true)
    @JvmField val b = MeasurementFlag(false)
    @JvmField val c = MeasurementFlag(true)
}
object d4 { @JvmField val a = MeasurementFlag(false) }
object t3 {
    @JvmField val a = MeasurementFlag(true)
    @JvmField val b = MeasurementFlag(false)
}
object Y3 {
    @JvmField val a = MeasurementFlag(true)
    @JvmField val b = MeasurementFlag(false)
    @JvmField val c = MeasurementFlag(true)
    @JvmField val d = MeasurementFlag(false)
    @JvmField val e = MeasurementFlag(true)
    @JvmField val f = MeasurementFlag(false)
    @JvmField val g = MeasurementFlag(true)
}
object F3 { @JvmField val a = MeasurementFlag(true) }
object e4 { @JvmField val a = MeasurementFlag(false) }
object L3 { @JvmField val e = MeasurementFlag(true) }
object S3 { @JvmField val a = MeasurementFlag(false) }
