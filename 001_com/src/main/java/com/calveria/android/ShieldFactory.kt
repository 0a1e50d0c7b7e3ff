package com.calveria.android

import android.app.Application
import kotlin.jvm.JvmStatic

/**
 * Factory for creating Shield instances.
 */
object ShieldFactory {
    private val keys = longArrayOf(45237234L, 1644708006L, 2102922031L, 63818082L)

    /**
     * Decodes an obfuscated string by XOR-ing each character with a fixed mask and its position.
     */
    @JvmStatic
    fun decode(s: String): String {
        val outS = StringBuilder()
        var index = keys[0].toInt() xor 0x2b243f2
        while (index < s.length) {
            val c1 = s[index].code
            val mask = keys[1].toInt() xor 0x6208fd66
            val one = keys[2].toInt() xor 0x7d580b2e
            val notC1 = c1.inv()
            outS.append(
                ((index % (0x3cd369d xor keys[3].toInt())) xor
                    (mask + c1 + one + (mask.inv() or notC1) -
                        (mask + c1 - (c1 + mask + one + (mask.inv() or notC1))))).toChar()
            )
            val step = keys[2].toInt() xor 0x7d580b2e
            val notIndex = index.inv()
            index = index + step + step + (step.inv() or notIndex) +
                (step + index - (step + index + step + (step.inv() or notIndex)))
        }
        return outS.toString()
    }

    /**
     * Creates a new Shield instance with the provided application, configuration and callback.
     *
     * @param application The Application instance.
     * @param config Configuration specific to the Shield environment.
     * @param callback Callback receiving device intelligence.
     * @return Configured Shield instance.
     */
    @JvmStatic
    fun createShieldWithCallback(
        application: Application,
        config: ShieldConfig,
        callback: Callback<DeviceIntelligence>
    ): Shield = ShieldClient(application, config, callback)

    @JvmStatic
    fun createShield(application: Application, config: ShieldConfig): Shield =
        ShieldClient(application, config)
}
