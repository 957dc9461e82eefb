/*
 * Holds a person's name, stage and memory; construction rejects any blank field with
 * IllegalArgumentException.
 */
package cn.calvafen.baipu

data class ChroniclePerson(
    val name: String,
    val stage: String,
    val memory: String
) {
    init {
        require(name.isNotBlank())
        require(stage.isNotBlank())
        require(memory.isNotBlank())
    }
}
