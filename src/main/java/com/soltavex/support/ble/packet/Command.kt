/*
 * Wraps a command code, response key, response-required flag and payload behind the base command
 * interface, and converts a response byte array into RESULT according to the Type given at
 * construction. Boolean, String and byte-array types and classes that directly implement
 * DataCallback are converted; parameterized types are only logged, and any other type yields null.
 */
package com.soltavex.support.ble.packet

import android.util.Log
import com.soltavex.support.ble.command.Command as BaseCommand
import com.soltavex.support.ble.command.DataCallback
import com.soltavex.support.ble.utils.HexUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class Command<RESULT>(
    private val returnType: Type
) : BaseCommand<RESULT> {

    var cmd: Int = 0

    var status: Int = 0

    var complete: Boolean = false

    override fun getCommandCode(): Int = cmd

    /**
     * The status field serves as the key used to match a response.
     */
    override fun getResponseKey(): Int = status

    override fun isResponseRequired(): Boolean = complete

    private var data: ByteArray = byteArrayOf()


    override fun getData(): ByteArray {
        return data
    }

    fun setData(data: ByteArray) {
        this.data = data
    }

    override fun parseResult(bs: ByteArray?): RESULT? {
        when (returnType) {
            is Class<*> -> {
                // Both the primitive and the boxed Boolean class are checked, since the declared
                // type can reach here as either.
                if (returnType == Boolean::class.javaPrimitiveType
                    || returnType == Boolean::class.java) {
                    //布尔类型返回第一个字节是否为0
                    if (bs == null || bs.isEmpty()) {
                        // A null or empty response gives false rather than null.
                        return false as RESULT?
                    } else {
                        return (bs[0].toInt() == 0x00) as RESULT
                    }
                } else if (returnType == String::class.java) {
                    //string
                    if (bs == null || bs.isEmpty()) {
                        // A null or empty response gives an empty string rather than null.
                        return "" as RESULT?
                    } else {
                        return String(bs, Charsets.UTF_8) as RESULT
                    }
                } else if (returnType == ByteArray::class.java) {
                    //字节数组
                    return bs as RESULT?
                } else {
                    val genericInterfaces: Array<Type?> = returnType.genericInterfaces
                    // Only interfaces the class declares itself are listed, so a DataCallback
                    // inherited from a superclass does not match and the result is null.
                    if (genericInterfaces.contains(DataCallback::class.java)) {
                        try {
                            // Requires an accessible no-argument constructor; on failure the trace
                            // is printed and control falls through to return null.
                            val t: RESULT = (returnType as Class<RESULT>).newInstance()
                            (t as DataCallback).onData(bs ?: ByteArray(0))
                            return t
                        } catch (e: InstantiationException) {
                            e.printStackTrace()
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            is ParameterizedType -> {
                //类型
                Log.w("debug", returnType.toString())
            }
        }


        return null
    }

    override fun toString(): String {
        // The command code and payload are printed as hex; status and complete are left out.
        return "Command(returnType=$returnType, cmd=${HexUtils.valueOf(cmd)}, data=${HexUtils.toHex(data)})"
    }

}
