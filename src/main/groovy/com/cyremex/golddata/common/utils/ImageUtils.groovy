/*
 * Static Java2D and ImageIO helpers that convert, rescale, crop, watermark (with an image or with
 * text), grayscale and re-encode images. There are two families of methods. In-memory methods take
 * and return BufferedImage and wrap IOException in AppException. Path-based methods read a file,
 * paint onto a fresh TYPE_INT_RGB canvas, write JPEG and print any exception before rethrowing it
 * as AppException. The write overloads all end in the two ImageIO.write calls, which throw when no
 * writer fits, and Image arguments go through toBufferedImage first. No method keeps state
 * between calls; each creates its own Graphics2D and disposes it.
 */
package com.cyremex.golddata.common.utils

import com.cyremex.golddata.common.AppException

import java.awt.AlphaComposite
import java.awt.Color
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Image
import java.awt.RenderingHints
import java.awt.color.ColorSpace
import java.awt.image.BufferedImage
import java.awt.image.ColorConvertOp
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import javax.imageio.ImageIO

public class ImageUtils {

	static public String IMAGE_TYPE_GIF = "gif"// 图形交换格式
	static public String IMAGE_TYPE_JPG = "jpg"// 联合照片专家组
	static public String IMAGE_TYPE_JPEG = "jpeg"// 联合照片专家组
	static public String IMAGE_TYPE_BMP = "bmp"// 英文Bitmap（位图）的简写，它是Windows操作系统中的标准图像文件格式
	static public String IMAGE_TYPE_PNG = "png"// 可移植网络图形
	static public String IMAGE_TYPE_PSD = "psd"// Photoshop的专用格式Photoshop

	/**
	 * Returns the argument itself when it already is a BufferedImage, so imageType is ignored in
	 * that case. Otherwise it paints the image onto a new canvas of that type. getWidth(null)
	 * gives -1 while dimensions are still unknown, so the image must be fully loaded.
	 */
	static final BufferedImage toBufferedImage(Image img, int imageType) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img
		}
		BufferedImage tag = new BufferedImage(img.getWidth(null), img.getHeight(null), imageType)
		Graphics g = tag.getGraphics()
		g.drawImage(img, 0, 0, null)// 绘制图像
		g.dispose()
		return tag
	}


	/**
	 *
	 * @param img
	 * @param destfile
	 */
	static final void write(BufferedImage img, File destfile) {
		// Defaults the format to JPEG; the Image overloads below land here after conversion.
		write(img, "JPEG", destfile)
	}
	static final void write(BufferedImage img, OutputStream os){
		write(img, "JPEG", os)
	}

	static final void write(BufferedImage img, String format, File destfile) {

		try {
			// ImageIO.write returns false, without throwing, when no writer fits the format and
			// image type, e.g. an image with alpha and JPEG; that is thrown as an IOException.
			if (!ImageIO.write(img, format, destfile)) throw new IOException("no writer for " + format)// 写图像

		} catch (IOException e) {
			e.printStackTrace()
			// Prints the trace and then rethrows as AppException, so callers still see the
			// failure; the OutputStream variant below rethrows without printing.
			throw new AppException("writting an image error!", e)
		}
	}



	static final void write(BufferedImage img, String format, OutputStream os){
		try {
			if (!ImageIO.write(img, format, os)) throw new IOException("no writer for " + format)// 写图像

		} catch (IOException e) {
			throw new AppException("writting an image error!", e)
		}
	}

	/**
	 *
	 * @param img
	 * @param imageType  BufferedImage.TYPE_INT_BGR .TYPE_INT_RGB
	 * @param destfile
	 */
	static final void write(Image img, int imageType, File destfile) {
		write(toBufferedImage(img, imageType), destfile)
	}

	/**
	 *
	 * @param img
	 * @param format JPEG /JPG /PNG
	 * @param imageType BufferedImage.TYPE_INT_BGR .TYPE_INT_RGB
	 * @param destfile
	 */
	static final void write(Image img, String format, int imageType, File destfile) {
		write(toBufferedImage(img, imageType), format, destfile)
	}

	/**
	 *
	 * @param img
	 * @param destfile
	 */
	static final void write(Image img, File destfile) {
		// TYPE_INT_RGB drops any alpha channel, which matches the JPEG default of the two-argument
		// write.
		write(toBufferedImage(img, BufferedImage.TYPE_INT_RGB), destfile)
	}

	/**
	 * 缩放图片到指定大小 ,按照指定的宽度和高度
	 *
	 * @param srcImage
	 * @param targetHeight
	 * @param targetWidth
	 * @return
	 */
	static final BufferedImage scale(BufferedImage srcImage, int targetWidth, int targetHeight) {

		// Reuses the source type. A source of TYPE_CUSTOM (value 0), which this constructor does not
		// take, gets TYPE_INT_ARGB.
		BufferedImage tag = new BufferedImage(targetWidth, targetHeight, srcImage.getType() ?: BufferedImage.TYPE_INT_ARGB)// 创建与源图像类型相同的图像
		Graphics2D g = tag.createGraphics() // 创建绘图环境
		// 设定插值特性
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR)// 缩放采用最邻近算法
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)// 显示定制：渲染画质优先  - 提供Graphics2D对象显示质量优先级的提示
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)// 启用小数字体度量
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)// 渲染提示：平滑
		// Maps the whole source rectangle onto the whole target, stretching each axis on its own.
		// For example, 400x200 to 100x100 shrinks the width four times and the height two times,
		// so the aspect ratio is not kept.
		g.drawImage(srcImage, 0, 0, targetWidth, targetHeight, 0, 0, srcImage.getWidth(), srcImage.getHeight(), null)// 把源图像的指定区域绘制到tag图像的指定区域内
		g.dispose()
		return tag
	}

	/**
	 * 按照宽度还原图片
	 *
	 * @param srcImage
	 * @param maxwidth
	 * @return
	 */
	static final BufferedImage scale(BufferedImage srcImage, int maxwidth) {

		int width = srcImage.getWidth()
		int height = srcImage.getHeight()
		double ratio
		// Only a source narrower than maxwidth changes here, keeping its ratio. For a 200x300
		// source and maxwidth 400, ratio = 2, height becomes 600 and width 400, giving 400x600.
		if (maxwidth > width) {
			// Multiplying by 1.00 keeps the quotient fractional before it is stored in the double.
			ratio = maxwidth * 1.00 / width
			height = (int) (height * ratio)
			width = maxwidth

		}
		// Caps the height at twice maxwidth whatever branch ran above. For a 1000x3000 source and
		// maxwidth 500, width stays 1000 and height drops to 1000, squeezing the picture
		// vertically. A truncated height of 0 would make the constructor below throw.
		if (height > maxwidth * 2) {
			height = maxwidth * 2
		}

		BufferedImage tag = new BufferedImage(width, height, srcImage.getType() ?: BufferedImage.TYPE_INT_ARGB)// 创建与源图像类型相同的图像
		Graphics2D g = tag.createGraphics() // 创建绘图环境
		// 设定插值特性
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR)// 缩放采用最邻近算法
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)// 显示定制：渲染画质优先  - 提供Graphics2D对象显示质量优先级的提示
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)// 启用小数字体度量
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)// 渲染提示：平滑
		g.drawImage(srcImage, 0, 0, width, height, 0, 0, srcImage.getWidth(), srcImage.getHeight(), null)// 把源图像的指定区域绘制到tag图像的指定区域内
		g.dispose()

		return tag
	}

	/**
	 * 截取图片
	 *
	 * @param srcfile
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	static final BufferedImage cut(File srcfile, int x, int y, int width, int height) {
		BufferedImage bi
		try {
			// ImageIO.read returns null when no reader recognises the file. cut then fails with a
			// NullPointerException rather than an AppException.
			bi = ImageIO.read(srcfile)
			BufferedImage dstImg = cut(bi, x, y, width, height)//截图
			return dstImg

		} catch (IOException e) {
			throw new AppException("writting an image error!", e)
		}
	}

	/**
	 * 截取图片
	 *
	 * @param srcImg
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	static final BufferedImage cut(BufferedImage srcImg, int x, int y, int width, int height) {
		// Copies source pixels (x, y) to (x+width, y+height) one to one, since the source and
		// destination rectangles are the same size. For example, cut(img, 10, 20, 100, 50) takes
		// columns 10 to 110 and rows 20 to 70. Any part outside the source stays at the new
		// image's zero value.
		BufferedImage dstImg = new BufferedImage(width, height, srcImg.getType() ?: BufferedImage.TYPE_INT_ARGB)
		Graphics2D g2 = dstImg.createGraphics()// 创建绘图环境

		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR)// 缩放采用最邻近算法
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)// 显示定制：渲染画质优先  - 提供Graphics2D对象显示质量优先级的提示
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)// 启用小数字体度量
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)// 渲染提示：平滑

		g2.drawImage(srcImg, 0, 0, width, height, x, y, x + width, y + height, null)
		g2.dispose()
		return dstImg

	}

	/**
	 * 给图片添加水印
	 *
	 * @param x
	 *            偏移量
	 * @param y
	 * @param srcImg
	 *            源图片
	 * @param pressImg
	 *            水印图片
	 */
	static final BufferedImage watermarkImg(BufferedImage pressImg, int x, int y, BufferedImage srcImg, float alpha) {

		int width = srcImg.getWidth(null)
		int height = srcImg.getHeight(null)

		// The canvas is opaque RGB, so any alpha in srcImg is lost. SRC_ATOP then blends the
		// watermark over every covered pixel.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
		Graphics2D g = image.createGraphics()
		g.drawImage(srcImg, 0, 0, width, height, null)

		int width_watermark = pressImg.getWidth(null)
		int height_watermark = pressImg.getHeight(null)
		// 在图形和图像中实现混合和透明效果
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha))
		// The watermark is drawn at its own size with its top-left corner at (x, y); whatever
		// falls past the canvas edge is clipped.
		g.drawImage(pressImg, x, y, width_watermark, height_watermark, null)

		g.dispose()
		return image
	}
	/**
	 * 给图片添加水印
	 *
	 * @param srcImg
	 *            源图片
	 * @param pressImg
	 *            水印图片
	 */
	static final BufferedImage watermarkImg(BufferedImage pressImg, BufferedImage srcImg, float alpha) {

		int width = srcImg.getWidth(null)
		int height = srcImg.getHeight(null)

		int width_watermark = pressImg.getWidth(null)
		int height_watermark = pressImg.getHeight(null)


		// Centres the watermark with floor division. An 800x600 source and a 200x100 mark give
		// offsets (300, 250). A mark larger than the source gets negative offsets and is clipped
		// evenly on both sides.
		return watermarkImg(pressImg,(width-width_watermark).intdiv(2), (height-height_watermark).intdiv(2), srcImg, alpha)
	}

	/**
	 * 给图片添加水印（默认watermark.png文件为水印）
	 * @param srcImg
	 * @return
	 */
	static final BufferedImage watermarkImg(BufferedImage srcImg){
		BufferedImage pressImg=null
		try {
			 // Looks the file up at the classpath root on every call. A missing resource yields
			 // null, and ImageIO.read(null) throws IllegalArgumentException, which this
			 // IOException catch does not handle.
			 InputStream input  = ImageUtils.class.classLoader.getResourceAsStream("watermark.png")
			 pressImg = ImageIO.read(input)
			 input.close()
		} catch (IOException e) {
			e.printStackTrace()
			throw new AppException("loading an image error!", e)
		}

		// Uses the classpath watermark centred at half opacity.
		return watermarkImg(pressImg, srcImg, 0.5f)
	}
	/**
	 * 转化图像格式
	 *
	 * @param srcImageFile
	 *            源图像地址
	 * @param formatName
	 *            包含格式非正式名称的 String：如JPEG/jpeg
	 * @param destImageFile
	 *            目标图像地址
	 */
	static final void convert(String srcImageFile, String formatName, String destImageFile) {
		// Every exception is printed and rethrown, so a caller knows when no destination file was
		// written.
		try {
			File f = new File(srcImageFile)
			f.canRead()
			f.canWrite()
			BufferedImage src = ImageIO.read(f)
			if (!ImageIO.write(src, formatName, new File(destImageFile))) throw new IOException("no writer for " + formatName)
		} catch (Exception e) {
			e.printStackTrace()
			throw new AppException("converting an image error!", e)
		}
	}

	/**
	 * 彩色转为黑白
	 *
	 * @param srcImageFile
	 *            源图像地址
	 * @param destImageFile
	 *            目标图像地址
	 */
	static final void gray(String srcImageFile, String destImageFile) {
		try {
			BufferedImage src = ImageIO.read(new File(srcImageFile))
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY)
			// With null rendering hints the op uses defaults, and filter(src, null) allocates a
			// new gray image.
			ColorConvertOp op = new ColorConvertOp(cs, null)
			src = op.filter(src, null)
			// The output is always JPEG-encoded, whatever extension destImageFile has.
			ImageIO.write(src, "JPEG", new File(destImageFile))
		} catch (IOException e) {
			e.printStackTrace()
			throw new AppException("writting an image error!", e)
		}
	}

	/**
	 *
	 * @param pressText
	 *            --- 文字
	 * @param srcImageFile
	 *            --- 源图像地址
	 * @param destImageFile
	 *            --- 目标图像地址
	 * @param fontName
	 *            --- 字体名
	 * @param fontStyle
	 *            --- 字体样式
	 * @param color
	 *            --- 字体颜色
	 * @param fontSize
	 *            --- 字体大小
	 * @param x
	 *            --- 偏移量
	 * @param y
	 */
	static final void pressText(String pressText, String srcImageFile, String destImageFile, String fontName, int fontStyle, Color color, int fontSize, int x, int y, float alpha) {
		// Reads, paints onto an RGB canvas, draws the text and writes JPEG; any exception is
		// printed and rethrown as AppException.
		try {
			File img = new File(srcImageFile)
			Image src = ImageIO.read(img)
			int width = src.getWidth(null)
			int height = src.getHeight(null)
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
			Graphics2D g = image.createGraphics()
			g.drawImage(src, 0, 0, width, height, null)
			g.setColor(color)
			g.setFont(new Font(fontName, fontStyle, fontSize))
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha))
			// Centres the text by assuming each unit from getLength is fontSize pixels wide; x and
			// y shift it from there. For an 800x600 image, the text "水印" (length 2) and fontSize
			// 40, the point is (360+x, 280+y). Because drawString's y is the baseline, the glyphs
			// sit above that point.
			g.drawString(pressText, (width - (getLength(pressText) * fontSize)) / 2 + x, (height - fontSize) / 2 + y)
			g.dispose()
			ImageIO.write(image, "JPEG", new File(destImageFile))// 输出到文件流
		} catch (Exception e) {
			e.printStackTrace()
			throw new AppException("writting an image error!", e)
		}
	}

	/**
	 * 添加水印文字
	 *
	 * @param pressText
	 *            --- 文字
	 * @param srcImageFile
	 *            --- 源图像地址
	 * @param destImageFile
	 *            --- 目标图像地址
	 * @param fontName
	 *            --- 字体名
	 * @param fontStyle
	 *            --- 字体样式
	 * @param color
	 *            --- 字体颜色
	 * @param fontSize
	 *            --- 字体大小
	 * @param x
	 *            --- 偏移量
	 * @param y
	 */
	static final void pressText2(String pressText, String srcImageFile, String destImageFile, String fontName, int fontStyle, Color color, int fontSize, int x, int y, float alpha) {
		// Follows the same steps and arithmetic as pressText.
		try {
			File img = new File(srcImageFile)
			Image src = ImageIO.read(img)
			int width = src.getWidth(null)
			int height = src.getHeight(null)
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
			Graphics2D g = image.createGraphics()
			g.drawImage(src, 0, 0, width, height, null)
			g.setColor(color)
			g.setFont(new Font(fontName, fontStyle, fontSize))
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha))
			g.drawString(pressText, (width - (getLength(pressText) * fontSize)) / 2 + x, (height - fontSize) / 2 + y)
			g.dispose()
			ImageIO.write(image, "JPEG", new File(destImageFile))// 输出到文件流
		} catch (Exception e) {
			e.printStackTrace()
			throw new AppException("writting an image error!", e)
		}
	}

	/**
	 * 添加水印图像
	 *
	 * @param pressImg
	 *            -- 水印文件
	 * @param srcImageFile
	 *            -- 源图像地址
	 * @param destImageFile
	 *            --- 目标图像地址
	 * @param x
	 * @param y
	 */
	static final void pressImage(String pressImg, String srcImageFile, String destImageFile, int x, int y, float alpha) {
		try {
			File img = new File(srcImageFile)
			Image src = ImageIO.read(img)
			int width = src.getWidth(null)
			int height = src.getHeight(null)

			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
			Graphics2D g = image.createGraphics()
			g.drawImage(src, 0, 0, width, height, null)
			// 水印文件
			Image src_biao = ImageIO.read(new File(pressImg))
			int width_biao = src_biao.getWidth(null)
			int height_biao = src_biao.getHeight(null)
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha))
			// The watermark is centred with floor division at its own size, as in the two-argument
			// watermarkImg, and then shifted by x and y, as the text is in pressText.
			g.drawImage(src_biao, (width - width_biao).intdiv(2) + x, (height - height_biao).intdiv(2) + y, width_biao, height_biao, null)
			// 水印文件结束
			g.dispose()
			ImageIO.write(image, "JPEG", new File(destImageFile))// 输出到文件流

		} catch (Exception e) {
			e.printStackTrace()
			throw new AppException("writting an image error!", e)
		}
	}

	/**
	 * @param pressImg
	 * @param srcImageFile
	 * @param destImageFile
	 * @param alpha
	 */
	static final void pressImage(String pressImg, String srcImageFile, String destImageFile, float alpha) {
		// Overlays the watermark file centred on the source at the given opacity and writes JPEG;
		// any exception is printed and rethrown as AppException.
		try {
			File img = new File(srcImageFile)
			Image src = ImageIO.read(img)
			int width = src.getWidth(null)
			int height = src.getHeight(null)

			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
			Graphics2D g = image.createGraphics()
			g.drawImage(src, 0, 0, width, height, null)

			// 水印文件
			Image src_biao = ImageIO.read(new File(pressImg))
			int width_biao = src_biao.getWidth(null)
			int height_biao = src_biao.getHeight(null)
			// 透明度处理
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha))
			// For a 1024x768 source and a 300x100 mark, the mark's top-left corner lands at (362,
			// 334).
			g.drawImage(src_biao, (width - width_biao).intdiv(2), (height - height_biao).intdiv(2), width_biao, height_biao, null)// 居中显示
			g.dispose()
			ImageIO.write(image, "JPEG", new File(destImageFile))// 输出到文件流

		} catch (Exception e) {
			e.printStackTrace()
			throw new AppException("writting an image error!", e)
		}
	}

	// 计算text的长度（一个中文算两个字符）
	static final int getLength(String text) {
		int length = 0
		for (int i = 0; i < text.length(); i++) {
			if (("" + text.charAt(i)).getBytes().length > 1) {
				length += 2
			} else {
				length += 1
			}
		}
		// Dividing two ints in Groovy gives a decimal, which the int return type truncates. "ab中"
		// gives 4, so 2; "abc" gives 3, so 1.5, so 1.
		return length / 2
	}

}
