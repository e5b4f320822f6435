/*
 * Builds a letter avatar image. The static gen keeps only the upper-cased first character of the
 * input and passes it, with the requested size, to an Avator. Avator.gen paints a random dark fill
 * and centred white bold text into a new RGB image.
 */
package com.cyremex.golddata.common.utils

import java.awt.Color
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage

class AvatorUtils {

    // Renders the upper-cased first character of content on a random dark background
    static BufferedImage gen(String content,int w,int h){
        String charStr=""
        if( content.length()>=1){
            charStr=(""+content.charAt(0)).toUpperCase()
        }
        return new Avator(content: charStr,width: w, height: h).gen()
    }

    static class Avator {

        int width
        int height
        String content
        int fontHeight = 36

        BufferedImage gen() {

            BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            Graphics2D g = buffImg.createGraphics()

            Random random = new Random()

            // The bold font is always 36 points, whatever width and height are given.
            g.font = g.font.deriveFont(Font.BOLD, fontHeight)

            Graphics g3 = g.create()
            // Each channel is below 127, for example (100, 30, 60), so the background stays dark
            // behind white text.
            g3.color = new Color(random.nextInt(127), random.nextInt(127), random.nextInt(127))
            g3.fillRect 0, 0, width, height
            g3.color = Color.white

            Rectangle2D strBounds = g3.getFontMetrics().getStringBounds(content, g3)
            // x is half the spare width; y adds the ascent because drawString places text by its
            // baseline.
            g3.drawString(content, (int) ((width - strBounds.width) / 2), (int) ((height - strBounds.height) / 2 + g3.getFontMetrics().getAscent()))
            g3.dispose()

            g.dispose()

            return buffImg
        }
    }
}
