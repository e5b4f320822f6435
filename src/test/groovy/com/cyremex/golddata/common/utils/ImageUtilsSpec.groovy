/*
 * Exercises ImageUtils on small images drawn in memory, left half one colour and right half
 * another, so a pixel position tells which part of the source ended up where. Input files are
 * written as PNG into a JUnit temporary folder that is recreated for each feature. Scaling,
 * cutting, watermarking and text drawing are checked through pixel colours. Saved JPEG output is
 * checked with tolerances, because JPEG changes exact colours. The failure feature runs every file
 * method against an input it cannot read and expects AppException.
 */
package com.cyremex.golddata.common.utils

import org.junit.Rule
import org.junit.rules.TemporaryFolder
import spock.lang.Specification

import com.cyremex.golddata.common.AppException

import javax.imageio.ImageIO
import javax.imageio.ImageTypeSpecifier
import java.awt.Color
import java.awt.Font
import java.awt.color.ColorSpace
import java.awt.image.DataBuffer
import java.awt.image.BufferedImage

class ImageUtilsSpec extends Specification {
    /**
     * JUnit creates the folder before each feature and deletes it afterwards, including each where
     * row.
     */
    @Rule
    TemporaryFolder tmp = new TemporaryFolder()

    /**
     * The split is at w.intdiv(2), so for an odd width the right half is wider; e.g. w=5 fills
     * columns 0-1 with left and 2-4 with right.
     */
    static BufferedImage image(int w, int h, Color left = Color.RED, Color right = Color.BLUE) {
        def img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        def g = img.createGraphics()
        g.color = left
        g.fillRect(0, 0, w.intdiv(2), h)
        g.color = right
        g.fillRect(w.intdiv(2), 0, w - w.intdiv(2), h)
        g.dispose()
        img
    }

    /**
     * PNG is lossless, so the exact colours survive for pixel checks later.
     */
    String file(BufferedImage img, String name = 'src.png') {
        File f = tmp.newFile(name)
        ImageIO.write(img, 'png', f)
        f.path
    }

    def "write stores an image as JPEG by default or in the format given"() {
        given:
        def img = image(20, 10)
        def jpeg = tmp.newFile('a.jpg'), png = tmp.newFile('a.png'), typed = tmp.newFile('b.jpg'), stream = new ByteArrayOutputStream()

        when:
        ImageUtils.write(img, jpeg)
        ImageUtils.write(img, 'png', png)
        ImageUtils.write(img, stream)
        // getScaledInstance returns an Image, not a BufferedImage; the cast picks the overload
        // that takes an Image and an image type.
        ImageUtils.write((java.awt.Image) img.getScaledInstance(10, 5, 0), BufferedImage.TYPE_INT_RGB, typed)

        then:
        ImageIO.getImageReaders(ImageIO.createImageInputStream(jpeg)).next().formatName.equalsIgnoreCase('jpeg')
        // Column 19 lies in the right half, so PNG keeps it exactly blue.
        ImageIO.read(png).getRGB(19, 0) == Color.BLUE.RGB
        ImageIO.read(new ByteArrayInputStream(stream.toByteArray())).width == 20
        ImageIO.read(typed).width == 10
    }

    def "scale to a size, or to a wider width keeping the ratio with the height at most twice the width"() {
        expect:
        [ImageUtils.scale(image(w, h), tw, th)].collect { [it.width, it.height] }[0] == [tw, th]
        // Worked rows: 20x10 with 40 gives 40x20, keeping the ratio. 10x50 with 20 would give a
        // height of 100, more than twice the width, so it is capped at 40. 30x10 with 20 is not
        // wider, so it stays 30x10.
        [ImageUtils.scale(image(w, h), max)].collect { [it.width, it.height] }[0] == size

        where:
        w  | h  | tw | th | max | size
        20 | 10 | 40 | 30 | 40  | [40, 20]
        10 | 50 | 5  | 5  | 20  | [20, 40]
        30 | 10 | 15 | 5  | 20  | [30, 10]
    }

    def "scale and cut take an image of a custom type"() {
        given:
        def img = ImageTypeSpecifier.createInterleaved(ColorSpace.getInstance(ColorSpace.CS_sRGB), [0, 1, 2] as int[], DataBuffer.TYPE_USHORT, false, false).createBufferedImage(20, 10)

        expect:
        img.type == BufferedImage.TYPE_CUSTOM
        ImageUtils.scale(img, 10, 5).width == 10
        ImageUtils.scale(img, 40).height == 20
        ImageUtils.cut(img, 0, 0, 5, 5).width == 5
    }

    def "cut takes the region from an image or a file, and outside the image leaves it blank"() {
        given:
        def img = image(20, 10)

        expect:
        ImageUtils.cut(img, 10, 0, 5, 5).getRGB(0, 0) == Color.BLUE.RGB
        ImageUtils.cut(new File(file(img)), 0, 0, 5, 5).getRGB(4, 4) == Color.RED.RGB
        // A region entirely outside the image stays at black, the zero pixel of an RGB image.
        ImageUtils.cut(img, 30, 30, 5, 5).getRGB(2, 2) == Color.BLACK.RGB
    }

    def "watermarkImg draws at a place, in the centre, or the watermark.png resource in the centre"() {
        given:
        def src = image(20, 20, Color.WHITE, Color.WHITE)
        def mark = image(4, 4, Color.GREEN, Color.GREEN)

        expect:
        ImageUtils.watermarkImg(mark, 1, 1, src, 1f).getRGB(1, 1) == Color.GREEN.RGB
        // Centred: (20-4)/2 = 8, so the mark covers 8..11 and (7,7) stays white.
        ImageUtils.watermarkImg(mark, src, 1f).with { getRGB(8, 8) == Color.GREEN.RGB && getRGB(7, 7) == Color.WHITE.RGB } == true
        // The bundled watermark.png is drawn over the centre; corner pixel (0,0) is unchanged.
        ImageUtils.watermarkImg(src).with { getRGB(10, 10) != Color.WHITE.RGB && getRGB(0, 0) == Color.WHITE.RGB } == true
    }

    def "convert, gray, pressText, pressText2 and pressImage write the changed image"() {
        given:
        String src = file(image(40, 40))
        String mark = file(image(4, 4, Color.GREEN, Color.GREEN), 'mark.png')
        // Builds a path inside the temporary folder without creating the file.
        def out = { new File(tmp.root, it as String).path }

        when:
        ImageUtils.convert(src, 'bmp', out('c.bmp'))
        ImageUtils.gray(src, out('g.jpg'))
        ImageUtils.pressText('WW', src, out('t.jpg'), 'Dialog', Font.BOLD, Color.GREEN, 30, 0, 0, 1f)
        ImageUtils.pressText2('WW', src, out('t2.jpg'), 'Dialog', Font.BOLD, Color.GREEN, 30, 0, 0, 1f)
        ImageUtils.pressImage(mark, src, out('p.jpg'), 1f)
        ImageUtils.pressImage(mark, src, out('p2.jpg'), 0, 0, 1f)
        // A 16x16 mark at offset -12, -12 must still leave pixel (4,4) green.
        ImageUtils.pressImage(file(image(16, 16, Color.GREEN, Color.GREEN), 'mark16.png'), src, out('p3.jpg'), -12, -12, 1f)

        then:
        ImageIO.read(new File(out('c.bmp'))).getRGB(39, 0) == Color.BLUE.RGB
        // Gray output has red and blue nearly equal; a difference under 8 allows for JPEG noise.
        new Color(ImageIO.read(new File(out('g.jpg'))).getRGB(5, 5)).with { Math.abs(red - blue) < 8 } == true
        // Any pixel with green above 150 shows that the text or mark was drawn; the threshold
        // tolerates JPEG colour shifts.
        ['t.jpg', 't2.jpg', 'p.jpg', 'p2.jpg'].every { name ->
            def img = ImageIO.read(new File(out(name)))
            (0..<40).any { x -> (0..<40).any { y -> new Color(img.getRGB(x, y)).green > 150 } }
        }
        new Color(ImageIO.read(new File(out('p3.jpg'))).getRGB(4, 4)).green > 150
    }

    def "write and the file methods throw when they produce no image"() {
        given:
        def alpha = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB)
        String src = file(image(8, 8))
        // Never created, so every method given it has no source image to read.
        String none = new File(tmp.root, 'none.png').path
        String dest = new File(tmp.root, 'out.jpg').path

        when:
        action.call(alpha, src, none, dest)

        then:
        thrown(AppException)

        where:
        action << [
                { a, s, n, d -> ImageUtils.write(a, new File(d)) },
                { a, s, n, d -> ImageUtils.write(a, new ByteArrayOutputStream()) },
                { a, s, n, d -> ImageUtils.convert(n, 'png', d) },
                { a, s, n, d -> ImageUtils.gray(n, d) },
                { a, s, n, d -> ImageUtils.pressText('W', n, d, 'Dialog', Font.BOLD, Color.GREEN, 10, 0, 0, 1f) },
                { a, s, n, d -> ImageUtils.pressText2('W', n, d, 'Dialog', Font.BOLD, Color.GREEN, 10, 0, 0, 1f) },
                { a, s, n, d -> ImageUtils.pressImage(n, s, d, 0, 0, 1f) },
                { a, s, n, d -> ImageUtils.pressImage(n, s, d, 1f) }
        ]
    }

    def "getLength counts wide characters as one and narrow ones as half"() {
        expect:
        ImageUtils.getLength('abcd') == 2
        ImageUtils.getLength('中文') == 2
        // Three narrow characters count 1.5, which comes out as 1.
        ImageUtils.getLength('abc') == 1
    }
}
