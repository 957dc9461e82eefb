/*
 * Display fields for one artifact, plus whether it is currently equipped.
 */
package cn.calvafen.baipu

data class ArtifactPresentation(
    val id: String,
    val name: String,
    val seal: String,
    val quality: String,
    val description: String,
    val effect: String,
    val isEquipped: Boolean,
)
