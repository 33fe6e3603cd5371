package cn.ralmemex.framework.image;

import static org.junit.Assert.assertEquals;

import cn.ralmemex.framework.utils.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Job 29: ImgDeal scales an image to a JPEG; ImageUtils tells the type. */
public class ImageTest {

	@Test
	public void scalesToJpeg() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		assertEquals("png", ImageUtils.getImageType(new ByteArrayInputStream(png.toByteArray())));

		// kept aspect: ratios 8 and 4, so 400x200 into 50x50 gives 50x25
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImgDeal.imgDeal(new ByteArrayInputStream(png.toByteArray()), jpeg, 50, 50, false);
		BufferedImage out = ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()));
		assertEquals(50, out.getWidth());
		assertEquals(25, out.getHeight());
		assertEquals("JPEG", ImageUtils.getImageType(new ByteArrayInputStream(jpeg.toByteArray())));

		// by default the image is stretched to the size asked
		jpeg = new ByteArrayOutputStream();
		ImgDeal.imgDeal(new ByteArrayInputStream(png.toByteArray()), jpeg, 50, 50);
		assertEquals(50, ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray())).getHeight());
	}
}
