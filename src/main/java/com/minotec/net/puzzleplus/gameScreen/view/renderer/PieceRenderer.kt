/*
 * Uploads a puzzle's image and mask as textures and draws its pieces from one vertex buffer and
 * one index buffer. refreshVBO rebuilds both buffers from the piece groups and returns the index
 * count. drawFieldPieces binds the same buffers with a 28-byte vertex layout and draws a range of
 * indices as triangle strips, so refreshVBO must run before the first draw.
 */
package com.minotec.net.puzzleplus.gameScreen.view.renderer

import android.content.Context
import android.graphics.PointF
import android.opengl.GLES20
import com.minotec.net.puzzleplus.gameScreen.view.opengl.MeshBuilder
import com.minotec.net.puzzleplus.gameScreen.view.opengl.data.GlBuffer
import com.minotec.net.puzzleplus.gameScreen.view.opengl.data.PieceGroup
import com.minotec.net.puzzleplus.gameScreen.view.opengl.helpers.TextureHelper
import com.minotec.net.puzzleplus.gameScreen.view.opengl.programs.PieceGroupProgram
import com.minotec.net.puzzleplus.managers.GameDataLoader

class PieceRenderer(context: Context, val gameData: GameDataLoader.GameData) {
    val piecesProgram: PieceGroupProgram

    val vbo: Int
    val ibo: Int

    val maskTextureId: Int
    var imageTextureId: Int

    companion object {
        /**
         * Shared by all instances and cleared on each construction, so it holds only the newest
         * renderer's two texture ids.
         */
        val loadedImgIds: MutableList<Int> = mutableListOf()
    }

    init {
        loadedImgIds.clear()

        val loadedImageResult = TextureHelper.loadTexture(gameData.image, true)
        imageTextureId = loadedImageResult.location
        loadedImgIds.add(imageTextureId)
        gameData.glImgTextureSize = loadedImageResult.adaptedSize
        println("~tex:image loaded")

        val loadImageMaskResult = TextureHelper.loadTexture(gameData.mask, true)
        maskTextureId = loadImageMaskResult.location
        loadedImgIds.add(maskTextureId)
        gameData.glMaskTextureSize = loadImageMaskResult.adaptedSize
        println("~tex:mask loaded")

        // The image size is copied before both bitmaps are recycled; after recycling they can no
        // longer be drawn.
        gameData.imgSize.x = gameData.image.width
        gameData.imgSize.y = gameData.image.height

        gameData.image.recycle()
        gameData.mask.recycle()

        piecesProgram = PieceGroupProgram(context)

        // One call makes both names: the first becomes the vertex buffer, the second the index
        // buffer.
        val buffers = IntArray(2)
        GLES20.glGenBuffers(2, buffers, 0)
        vbo = buffers[0]
        ibo = buffers[1]
    }

    fun drawFieldPieces(
        transform: FloatArray,
        shadowOffset: PointF,
        shadow: Float,
        indicesCount: Int,
        indicesOffset: Int
    ) {
        piecesProgram.useProgram()
        piecesProgram.setUniforms(
            transform,
            imageTextureId,
            maskTextureId,
            shadowOffset,
            shadow
        )

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo)

        // Bind Attributes
        val posLocation = piecesProgram.positionAttributeLocation
        // Each vertex has seven floats, 28 bytes: position at byte 0, image coordinates at 8, mask
        // coordinates at 16 and one shadow value at 24. These offsets must match the layout
        // refreshVBO fills.
        GLES20.glVertexAttribPointer(posLocation, 2, GLES20.GL_FLOAT, false, 28, 0)
        GLES20.glEnableVertexAttribArray(posLocation)

        val texImgLocation = piecesProgram.textureImageCoordinatesAttributeLocation
        GLES20.glVertexAttribPointer(texImgLocation, 2, GLES20.GL_FLOAT, false, 28, 8)
        GLES20.glEnableVertexAttribArray(texImgLocation)

        val texMaskLocation = piecesProgram.textureMaskCoordinatesAttributeLocation
        GLES20.glVertexAttribPointer(texMaskLocation, 2, GLES20.GL_FLOAT, false, 28, 16)
        GLES20.glEnableVertexAttribArray(texMaskLocation)

        val shadowLocation = piecesProgram.shadowAttributeLocation
        GLES20.glVertexAttribPointer(shadowLocation, 1, GLES20.GL_FLOAT, false, 28, 24)
        GLES20.glEnableVertexAttribArray(shadowLocation)

        // The draw offset is in bytes and indices are unsigned shorts, so an indicesOffset of 120
        // starts at byte 240.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo)

        // pieces
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLE_STRIP,
            indicesCount,
            GLES20.GL_UNSIGNED_SHORT,
            indicesOffset * 2
        )

        //// Disable Buffers
        GLES20.glDisableVertexAttribArray(piecesProgram.positionAttributeLocation)
        GLES20.glDisableVertexAttribArray(piecesProgram.textureImageCoordinatesAttributeLocation)
        GLES20.glDisableVertexAttribArray(piecesProgram.textureMaskCoordinatesAttributeLocation)
        GLES20.glDisableVertexAttribArray(piecesProgram.shadowAttributeLocation)

        // With no buffer left bound, later attribute pointers into client memory, such as
        // LineRenderer's, are not read as buffer offsets.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
    }

    fun refreshVBO(groups: List<PieceGroup>): Int {
        var count = 0
        for (pieceGroup in groups) {
            count += pieceGroup.visiblePiecesCount + pieceGroup.borderPiecesCount
        }

        // Room for four vertices of seven floats and six indices per visible or border piece.
        val glBuffer = GlBuffer(count * 7 * 4, count * 6)
        glBuffer.vertexData.position(0)
        glBuffer.indices.position(0)

        for (group in groups) {
            for (idx in group.pieces) {
                val type = group.map[idx]
                // Pieces marked 1 in the group map get an extra mesh with 1f, placed ahead of the
                // group's 0f meshes in the index buffer.
                if (type == 1) {
                    // The float position divided by 28 floats per piece, then times 4 vertices,
                    // gives the next piece's first vertex index. After three pieces, 84 / 28 * 4 =
                    // 12.
                    val i = glBuffer.vertexData.position() / 28 * 4
                    MeshBuilder.appendSinglePieceMesh(
                        glBuffer, idx, group.deltaPos, group.orientation, group.getCenter(),
                        1f, group.gameData, i
                    )
                }
            }
            for (idx in group.pieces) {
                val i = glBuffer.vertexData.position() / 28 * 4
                MeshBuilder.appendSinglePieceMesh(
                    glBuffer, idx, group.deltaPos, group.orientation, group.getCenter(),
                    0f, group.gameData, i
                )
            }
        }

        // The number of indices written, which is the count drawFieldPieces needs for a full draw.
        count = glBuffer.indices.position()

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo)
        glBuffer.vertexData.position(0)
        // The whole capacity is uploaded starting from position 0. DYNAMIC_DRAW suits data that is
        // rebuilt on each refresh.
        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER,
            glBuffer.vertexData.capacity() * 4,
            glBuffer.vertexData,
            GLES20.GL_DYNAMIC_DRAW
        )

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo)
        glBuffer.indices.position(0)
        GLES20.glBufferData(
            GLES20.GL_ELEMENT_ARRAY_BUFFER,
            glBuffer.indices.capacity() * 2,
            glBuffer.indices,
            GLES20.GL_DYNAMIC_DRAW
        )

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)

        return count
    }
}
