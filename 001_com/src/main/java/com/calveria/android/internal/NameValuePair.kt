package com.calveria.android.internal

class NameValuePair(
    val name: String,
    val value: String,
) {

    override fun equals(other: Any?) =
        if (this === other) {
            true
        } else if (other !is NameValuePair) {
            false
        } else if (name != other.name) {
            false
        } else {
            value == other.value
        }

    override fun hashCode() = name.hashCode() * 31 + value.hashCode()

    override fun toString() =
        "${decodeString("")}$name${decodeString("")}$value)"

    companion object {

        // Decodes an XOR-obfuscated string.
        @JvmStatic
        fun decodeString(input: String): String {
            val output = StringBuilder()
            for (index in 0 until input.length) {
                val ch = input[index]
                output.append(
                    ((index % 0xFFFF) xor (0x553F xor ch.code)).toChar(),
                )
            }
            return output.toString()
        }
    }
}
