/*
 * Writes textured quads for puzzle pieces into a GlBuffer, with four vertices and six indices per
 * piece. Each vertex holds seven floats: position x and y, image texture u and v, mask texture u
 * and v, and depth. appendSinglePieceMesh places a piece at its image coordinates plus an offset,
 * while appendTrayPiece centers a scaled piece on a point. Both turn the corners with
 * rotateAroundPoint, which picks sine and cosine from fixed tables. The indices assume quads are
 * appended in order, because appendTrayPiece derives its first index from how many floats the
 * buffer already holds.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl

import android.graphics.PointF

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray
import com.minotec.net.puzzleplus.gameScreen.view.opengl.data.GlBuffer
import com.minotec.net.puzzleplus.gameScreen.view.opengl.data.GlConstants
import com.minotec.net.puzzleplus.managers.GameDataLoader

import java.util.Arrays

/**
 * Builds vertex mesh for puzzle pieces
 */
object MeshBuilder {
    /**
     * Add vertices for a single puzzle piece
     */
    @JvmStatic
    fun appendSinglePieceMesh(
        dstBuffer: GlBuffer,
        pid: Int,
        offset: PointF,
        rotation: Int,
        center: PointF,
        depth: Float,
        data: GameDataLoader.GameData,
        index: Int
    ) {
        // Seven floats per vertex times four corners.
        val vertices = FloatArray(28)
        Arrays.fill(vertices, 0f)

        // The piece picks its mask by mid, and the mask's width and height set the quad size in
        // both position and texture space.
        val piece = data.xmlData.pieceData[pid]
        val mask = data.xmlData.maskData[piece.mid]

        val width = mask.width
        val height = mask.height
        // Example: a piece at (100, 40) with offset (10, 0) and a 50 by 30 mask spans x 110 to 160
        // and y 40 to 70.
        val tx1 = piece.x + offset.x
        val ty1 = piece.y + offset.y
        val tx2 = tx1 + width
        val ty2 = ty1 + height

        val scale = data.xmlData.scale
        val imgMaxSize = data.glImgTextureSize
        val maskMaxSize = data.glMaskTextureSize

        var p: PointF

        // Vertex 1
        p = PointF(tx1, ty1)
        // Only the position is rotated, and the texture coordinates stay those of the unrotated
        // piece, so the image turns with the quad.
        if (rotation != 0) {
            p = rotateAroundPoint(p, center, rotation)
        }
        vertices[0] = p.x
        vertices[1] = p.y

        // Image coordinates are divided by the image texture size. Mask coordinates are divided by
        // the mask texture size and then multiplied by the data's scale.
        vertices[2] = piece.x / imgMaxSize.x
        vertices[3] = piece.y / imgMaxSize.y
        vertices[4] = mask.x / maskMaxSize.x * scale.x
        vertices[5] = mask.y / maskMaxSize.y * scale.y

        vertices[6] = depth
        
        // Vertex 2
        p = PointF(tx1, ty2)
        if (rotation != 0) {
            p = rotateAroundPoint(p, center, rotation)
        }
        vertices[7] = p.x
        vertices[8] = p.y

        vertices[9] = piece.x / imgMaxSize.x
        vertices[10] = (piece.y + height) / imgMaxSize.y
        vertices[11] = mask.x / maskMaxSize.x * scale.x
        vertices[12] = (mask.y + height) / maskMaxSize.y * scale.y

        vertices[13] = depth

        // Vertex 3
        p = PointF(tx2, ty1)
        if (rotation != 0) {
            p = rotateAroundPoint(p, center, rotation)
        }
        vertices[14] = p.x
        vertices[15] = p.y

        vertices[16] = (piece.x + width) / imgMaxSize.x
        vertices[17] = piece.y / imgMaxSize.y
        vertices[18] = (mask.x + width) / maskMaxSize.x * scale.x
        vertices[19] = mask.y / maskMaxSize.y * scale.y

        vertices[20] = depth

        // Vertex 4
        p = PointF(tx2, ty2)
        if (rotation != 0) {
            p = rotateAroundPoint(p, center, rotation)
        }
        vertices[21] = p.x
        vertices[22] = p.y

        vertices[23] = (piece.x + width) / imgMaxSize.x
        vertices[24] = (piece.y + height) / imgMaxSize.y
        vertices[25] = (mask.x + width) / maskMaxSize.x * scale.x
        vertices[26] = (mask.y + height) / maskMaxSize.y * scale.y

        vertices[27] = depth

        // index is this quad's first vertex number. Repeating the first and last index adds
        // degenerate triangles, so consecutive quads can share one triangle strip without visible
        // joining triangles.
        val indices = ShortArray(6)
        indices[0] = index.toShort()
        indices[1] = index.toShort()
        indices[2] = (index + 1).toShort()
        indices[3] = (index + 2).toShort()
        indices[4] = (index + 3).toShort()
        indices[5] = (index + 3).toShort()

        // Vertices and indices are written together, so both buffers advance by one whole quad or
        // not at all.
        if (dstBuffer.vertexData.position() + vertices.size <= dstBuffer.vertexData.capacity()) {
            dstBuffer.vertexData.put(vertices)
            dstBuffer.indices.put(indices)
        }
    }

    /**
     * Add vertices for a tray piece, rotated by its orientation
     */
    @JvmStatic
    fun appendTrayPiece(
        trayPiece: Tray.PlacedPiece,
        data: GameDataLoader.GameData,
        cx: Float,
        cy: Float,
        pieceScale: Float,
        depth: Float,
        vertexBuffer: GlBuffer
    ) {
        // Floats already written divided by 28 gives the number of quads already present, and
        // multiplying by four gives this quad's first vertex. For example, position 56 means two
        // quads, so index is 8.
        val index = vertexBuffer.vertexData.position() / 28 * 4
        val pid = trayPiece.piece
        // The tray orientation serves as the rotation step passed to rotateAroundPoint.
        val rotation = trayPiece.orient

        val vertices = FloatArray(28)
        Arrays.fill(vertices, 0f)

        val piece = data.xmlData.pieceData[pid]
        val mask = data.xmlData.maskData[piece.mid]

        val width = mask.width
        val height = mask.height

        val scale = data.xmlData.scale
        val imgMaxSize = data.glImgTextureSize
        val maskMaxSize = data.glMaskTextureSize

        // The quad is centered on (cx, cy) and sized by pieceScale. For example, a 40 by 20 mask
        // at pieceScale 0.5 around (100, 100) spans x 90 to 110 and y 95 to 105.
        val center = PointF(cx, cy)
        val halfSizeX = pieceScale * width / 2f
        val halfSizeY = pieceScale * height / 2f

        val tx1 = cx - halfSizeX
        val ty1 = cy - halfSizeY
        val tx2 = cx + halfSizeX
        val ty2 = cy + halfSizeY

        var p: PointF

        // Vertex 1
        p = PointF(tx1, ty1)
        // Rotation is about the quad's own center, so the piece turns in place.
        if (rotation != 0) {
            p = rotateAroundPoint(p, center, rotation)
        }
        vertices[0] = p.x
        vertices[1] = p.y

        // Texture coordinates use the unscaled piece and mask rectangles, so pieceScale changes
        // only the on-screen size.
        vertices[2] = piece.x / imgMaxSize.x
        vertices[3] = piece.y / imgMaxSize.y
        vertices[4] = mask.x / maskMaxSize.x * scale.x
        vertices[5] = mask.y / maskMaxSize.y * scale.y

        vertices[6] = depth

        // Vertex 2
        p = PointF(tx1, ty2)
        if (rotation != 0) {
            p = rotateAroundPoint(p, center, rotation)
        }
        vertices[7] = p.x
        vertices[8] = p.y

        vertices[9] = piece.x / imgMaxSize.x
        vertices[10] = (piece.y + height) / imgMaxSize.y
        vertices[11] = mask.x / maskMaxSize.x * scale.x
        vertices[12] = (mask.y + height) / maskMaxSize.y * scale.y

        vertices[13] = depth

        // Vertex 3
        p = PointF(tx2, ty1)
        if (rotation != 0) {
            p = rotateAroundPoint(p, center, rotation)
        }
        vertices[14] = p.x
        vertices[15] = p.y

        vertices[16] = (piece.x + width) / imgMaxSize.x
        vertices[17] = piece.y / imgMaxSize.y
        vertices[18] = (mask.x + width) / maskMaxSize.x * scale.x
        vertices[19] = mask.y / maskMaxSize.y * scale.y

        vertices[20] = depth

        // Vertex 4
        p = PointF(tx2, ty2)
        if (rotation != 0) {
            p = rotateAroundPoint(p, center, rotation)
        }
        vertices[21] = p.x
        vertices[22] = p.y

        vertices[23] = (piece.x + width) / imgMaxSize.x
        vertices[24] = (piece.y + height) / imgMaxSize.y
        vertices[25] = (mask.x + width) / maskMaxSize.x * scale.x
        vertices[26] = (mask.y + height) / maskMaxSize.y * scale.y

        vertices[27] = depth


        val indices = ShortArray(6)
        indices[0] = index.toShort()
        indices[1] = index.toShort()
        indices[2] = (index + 1).toShort()
        indices[3] = (index + 2).toShort()
        indices[4] = (index + 3).toShort()
        indices[5] = (index + 3).toShort()

        // A quad that would exactly fill either buffer is still added; only an overflowing one is
        // dropped.
        if (vertexBuffer.vertexData.position() + vertices.size <= vertexBuffer.vertexData.capacity()
            && vertexBuffer.indices.position() + indices.size <= vertexBuffer.indices.capacity()
        ) {
            vertexBuffer.vertexData.put(vertices)
            vertexBuffer.indices.put(indices)
        }
    }


    /**
     * Rotate a point around center and return the result
     */
    @JvmStatic
    fun rotateAroundPoint(point: PointF, center: PointF, rotation: Int): PointF {
        // Negative steps are raised by the table length before taking the step modulo 4, and
        // larger steps wrap, for example 5 becomes 1.
        val rot = (if (rotation < 0) rotation + GlConstants.SIN.size else rotation) % 4
        val sin = GlConstants.SIN[rot]
        val cos = GlConstants.COS[rot]
        // Rotates the point's offset from center with the standard 2D rotation, then adds center
        // back.
        val x = point.x - center.x
        val y = point.y - center.y
        return PointF((x * cos) - (y * sin) + center.x, (x * sin) + (y * cos) + center.y)
    }
}
