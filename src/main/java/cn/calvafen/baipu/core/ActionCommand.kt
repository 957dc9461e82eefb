/*
 * Holds one action identifier as an immutable value compared by content.
 */
package cn.calvafen.baipu.core

data class ActionCommand(val actionId: String)
