/*
 * Learns the device's public address by sending one STUN Binding Request over UDP and reading the
 * MAPPED-ADDRESS attribute from the reply. probe calls queryStun, which builds and sends the
 * request, waits up to two seconds and hands the raw buffer to parseResponse; probe then puts the
 * parsed port and addresses into a JSON string. On any failure the error is logged and passed to
 * the caller's callback, and a freshly constructed ErrorReporter is returned, so probe still
 * produces a result.
 */
package com.calveria.android.network

import com.calveria.android.ErrorReporter
import com.calveria.android.internal.SecureSettings
import com.calveria.android.internal.ShieldLogger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject

/** Lightweight STUN client to query for public IP/port. */
internal class StunClient {
    fun probe(log: (Throwable) -> Unit): String {
        val result = queryStun(log)
        val map = mapOf(
            decode("") to result.getPort(),
            decode("") to result.getIpv4Address(),
            decode("") to result.getIpv6Address()
        )
        // Fall back to the internal serializer if JSONObject cannot encode the map
        return runCatching { JSONObject(map.toMap()).toString() }.getOrElse { SecureSettings.serializeMap(map) }
    }

    private fun queryStun(log: (Throwable) -> Unit): ErrorReporter {
        val socket = DatagramSocket()
        // Bounds the blocking receive to two seconds; a timeout throws SocketTimeoutException,
        // which the catch below handles.
        socket.soTimeout = 2000
        val request = ByteArray(20)
        // Bytes 0-1 set message type 0x0001 and bytes 2-3 a zero body length; bytes 4-19 get
        // random values.
        request[0] = 0x00
        request[1] = 0x01
        request[2] = 0x00
        request[3] = 0x00
        for (i in 4 until 20) request[i] = (Math.random() * 255).toInt().toByte()
        return try {
            val address = InetAddress.getByName(decode(""))
            val packet = DatagramPacket(request, request.size, address, 19302)
            socket.send(packet)
            val buf = ByteArray(512)
            val responsePacket = DatagramPacket(buf, buf.size)
            socket.receive(responsePacket)
            // Parsing runs inside the try, so a malformed reply that underflows the buffer is
            // handled like a network error.
            parseResponse(buf)
        } catch (e: Exception) {
            ShieldLogger.getDefault().logDebug(decode("") + e)
            log(e)
            ErrorReporter()
        } finally {
            socket.close()
        }
    }

    private fun parseResponse(buf: ByteArray): ErrorReporter {
        val bb = ByteBuffer.wrap(buf)
        bb.order(ByteOrder.BIG_ENDIAN)
        (bb as Buffer).position(20)
        val result = ErrorReporter()
        while (bb.remaining() > 0) {
            val type = bb.short.toInt() and 0xFFFF
            val len = bb.short.toInt() and 0xFFFF
            val value = ByteArray(len)
            bb.get(value)
            // Each attribute is padded to a multiple of four bytes
            (bb as Buffer).position(minOf(bb.limit(), bb.position() + (4 - len % 4) % 4))
            if (type == 0x0001) {
                val vb = ByteBuffer.wrap(value).order(ByteOrder.BIG_ENDIAN)
                // Skips the reserved byte; the family byte then picks a 4-byte IPv4 or a 16-byte
                // IPv6 address after the port.
                vb.get()
                val family = vb.get()
                val port = vb.short
                result.setPort((port.toInt() and 0xFFFF).toString())
                when (family.toInt()) {
                    0x01 -> {
                        val addr = ByteArray(4)
                        vb.get(addr)
                        (InetAddress.getByAddress(addr).hostAddress)?.let { result.setIpv4Address(it) }
                    }

                    0x02 -> {
                        val addr = ByteArray(16)
                        vb.get(addr)
                        (InetAddress.getByAddress(addr).hostAddress)?.let { result.setIpv6Address(it) }
                    }
                }
            }
        }
        return result
    }

    companion object {
        /** Decodes an obfuscated string constant. */
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (i in s.indices) {
                builder.append((0xC091 xor s[i].code).toChar())
            }
            return builder.toString()
        }
    }

}
