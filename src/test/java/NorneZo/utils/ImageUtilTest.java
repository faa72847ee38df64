/*
 * Robolectric tests of ImageUtil. Each test builds small synthetic bitmaps, mostly two solid
 * halves, runs one or more conversions, and checks sizes, exact pixels or the share of black
 * pixels in a column range. Binarising conversions are checked with blackShare, which also fails
 * on any pixel that is neither pure black nor white. Colour adjustments are checked against exact
 * RGB values worked out from the inputs. The file tests write into a TemporaryFolder or
 * Robolectric's external storage and read the results back.
 */
package NorneZo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.lanlavo.algorithm.m.ImgStructModel;
import com.lanlavo.algorithm.m.MmFilter_Para;
import com.lanlavo.algorithm.utils.ImgUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    /**
     * Gives each test a fresh directory, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Left half one colour, right half another. */
    private static Bitmap halves(int width, int height, int left, int right) {
        // ARGB_8888, so pixels read back exactly as written.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer split: width 40 puts columns 0-19 in the left half and 20-39 in the
                // right, and an odd width gives the extra column to the right.
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        return bitmap;
    }

    /** The share of black pixels in columns from..to, after checking that all are black or white. */
    private static double blackShare(Bitmap bitmap, int from, int to) {
        int black = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = from; x < to; x++) {
                int p = bitmap.getPixel(x, y);
                // Any grey pixel fails the test, so the share is only taken over pure black or
                // white output.
                assertTrue(p == Color.BLACK || p == Color.WHITE);
                black += p == Color.BLACK ? 1 : 0;
            }
        }
        // from is inclusive and to exclusive; columns 0 to 20 of a 20-high bitmap count 400
        // pixels.
        return black / (double) ((to - from) * bitmap.getHeight());
    }

    /**
     * Greys of 50 and 210 sit well below and well above the mid value 128.
     */
    private static final int DARK = Color.rgb(50, 50, 50);
    private static final int LIGHT = Color.rgb(210, 210, 210);

    @Test
    public void grayAndBinaryGiveBlackWhereTheInputIsDark() {
        Bitmap gray = ImageUtil.convertToGrayBmp(halves(40, 20, DARK, LIGHT));
        // The grey conversion is checked loosely (over 70% or under 30% black), not pixel for
        // pixel.
        assertTrue(blackShare(gray, 0, 20) > 0.7);
        assertTrue(blackShare(gray, 20, 40) < 0.3);

        Bitmap masked = ImageUtil.convertToGrayBmp(halves(40, 20, DARK, LIGHT), null);
        assertTrue(blackShare(masked, 0, 20) > 0.7);

        // With a threshold of 125.5, 50 falls below and 210 above, so both halves come out exact.
        Bitmap binary = ImageUtil.convertToBinary(halves(40, 20, DARK, LIGHT), 125.5f);
        assertEquals(1.0, blackShare(binary, 0, 20), 0);
        assertEquals(0.0, blackShare(binary, 20, 40), 0);
    }

    @Test
    public void thresholdWordBinaryAndTextSuitability() {
        // 120 and 140 straddle 130, so the binary threshold blackens the 120 half and the inverse
        // whitens it.
        Bitmap bitmap = halves(40, 4, Color.rgb(120, 120, 120), Color.rgb(140, 140, 140));
        Bitmap binary = ImageUtil.threshold(bitmap.copy(Bitmap.Config.ARGB_8888, true), ImgUtil.THRESH_BINARY, 130);
        assertEquals(1.0, blackShare(binary, 0, 20), 0);
        assertEquals(0.0, blackShare(binary, 20, 40), 0);
        Bitmap inverse = ImageUtil.threshold(bitmap.copy(Bitmap.Config.ARGB_8888, true), ImgUtil.THRESH_BINARY_INV, 130);
        assertEquals(0.0, blackShare(inverse, 0, 20), 0);

        Bitmap word = ImageUtil.wordBinary(halves(40, 4, DARK, LIGHT), 82);
        assertEquals(1.0, blackShare(word, 0, 20), 0);
        assertEquals(0.0, blackShare(word, 20, 40), 0);

        assertEquals(1, ImageUtil.isTextSuitablePrint(halves(384, 2, DARK, LIGHT), 81));
        assertEquals(0, ImageUtil.isTextSuitablePrint(halves(400, 2, DARK, LIGHT), 81));
        assertEquals(1, ImageUtil.isTextSuitablePrint(halves(400, 2, DARK, LIGHT), 82));
    }

    @Test
    public void adjustAndDecolor() {
        // Brightness 50 adds 50 to each channel, so 100 becomes 150 and (10,20,30) becomes
        // (60,70,80).
        Bitmap brighter = ImageUtil.imgAdjust(halves(4, 2, Color.rgb(100, 100, 100), Color.rgb(10, 20, 30)), 50, 0, 0, 0, 0);
        assertEquals(Color.rgb(150, 150, 150), brighter.getPixel(0, 0));
        assertEquals(Color.rgb(60, 70, 80), brighter.getPixel(3, 1));

        // Contrast 100 pushes values away from the middle, so 100 drops to 72 and 200 clips at
        // 255.
        Bitmap contrast = ImageUtil.imgAdjust(halves(4, 2, Color.rgb(100, 100, 100), Color.rgb(200, 200, 200)), 0, 100, 0, 0, 0);
        assertEquals(Color.rgb(72, 72, 72), contrast.getPixel(0, 0));
        assertEquals(Color.rgb(255, 255, 255), contrast.getPixel(3, 0));

        Bitmap red = halves(4, 2, Color.rgb(200, 30, 30), Color.rgb(30, 30, 200));
        // Tolerance 50 turns the red half white and leaves the blue half; DE_COLOR also whitens
        // the blue half.
        Bitmap noRed = ImageUtil.decolor(red, ImageUtil.DeColor.DE_RED, 50);
        assertEquals(Color.WHITE, noRed.getPixel(0, 0));
        assertEquals(Color.rgb(30, 30, 200), noRed.getPixel(3, 0));
        assertEquals(Color.WHITE, ImageUtil.decolor(red, ImageUtil.DeColor.DE_COLOR, 50).getPixel(3, 0));

        // Brightness -50 on the scan adjust takes 100 down to 50.
        Bitmap scan = ImageUtil.setScanImgAdjust(halves(4, 2, Color.rgb(100, 100, 100), Color.BLACK), -50, 0, 0);
        assertEquals(Color.rgb(50, 50, 50), scan.getPixel(0, 0));
    }

    @Test
    public void sidesAndCrops() {
        Bitmap bitmap = halves(30, 20, Color.RED, Color.BLUE);
        int[][] sides = ImageUtil.imgSides(bitmap);
        // For two flat halves, the expected sides are the bitmap's own corners, clockwise from
        // top-left.
        assertArrayEquals(new int[][]{{0, 0}, {29, 0}, {29, 19}, {0, 19}}, sides);

        // Corners are inclusive: 10 to 19 gives 10 pixels, and columns 10-14 fall in the red half.
        Bitmap crop = ImageUtil.crop(bitmap, new int[][]{{10, 5}, {19, 5}, {19, 14}, {10, 14}});
        assertEquals(10, crop.getWidth());
        assertEquals(10, crop.getHeight());
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                assertEquals(x < 5 ? Color.RED : Color.BLUE, crop.getPixel(x, y));
            }
        }

        int[][] rightPart = {{20, 5}, {29, 5}, {29, 14}, {20, 14}};
        // Columns 20-29 lie wholly in the blue half.
        Bitmap crop2 = ImageUtil.crop2(bitmap, rightPart);
        assertEquals(10, crop2.getWidth());
        assertEquals(Color.BLUE, crop2.getPixel(0, 0));
        // Two corner points are accepted here, and (0,0) to (4,4) picks from the red half.
        assertEquals(Color.RED, ImageUtil.crop2(bitmap, new int[][]{{0, 0}, {4, 4}}).getPixel(4, 4));
    }

    @Test
    public void fitSplits() {
        Bitmap bitmap = halves(30, 25, Color.RED, Color.BLUE);
        // Height 25 in slices of 10 gives 10, 10 and a last slice of 5, each as wide as the input.
        ImgStructModel[] rows = ImageUtil.getFitHeightImgForTextImgs(bitmap, 10);
        assertEquals(3, rows.length);
        assertEquals(5, rows[2].getiHeight());
        assertEquals(30, rows[2].getiWidth());
        assertEquals(10, ImageUtil.getFitHeightImgForTextImgTest(bitmap, 10).getHeight());

        // Width 30 in slices of 15 gives two pieces, the second wholly blue.
        ImgStructModel[] columns = ImageUtil.getFitWidthImgForTextImgs(bitmap, 15);
        assertEquals(2, columns.length);
        assertEquals(Color.BLUE, ImgStructModel.getPixelBitmap(columns[1]).getPixel(0, 24));
        // Column 14 is the last red one, inside the first 15-wide piece.
        assertEquals(Color.RED, ImageUtil.getFitWidthImgForTextImgTest(bitmap, 15).getPixel(14, 0));
    }

    @Test
    public void filtersKeepTheInputSize() {
        Bitmap bitmap = halves(60, 30, Color.RED, Color.GREEN);
        // Only sizes are asserted: each filter must keep 60 x 30.
        Bitmap[] results = {
                ImageUtil.getPicKaTong(bitmap),
                ImageUtil.getPicLineDraft(bitmap),
                ImageUtil.getScanFilterImg(bitmap, 1),
                ImageUtil.getScanFilterImg2(bitmap, 1),
                ImageUtil.getScanFilterImg3(bitmap, 1),
                ImageUtil.getPicMMFilter(bitmap, 1, new MmFilter_Para()),
                ImageUtil.filterBmp(bitmap.copy(Bitmap.Config.ARGB_8888, true), 1, 2),
                ImageUtil.convertToColorBmp(bitmap.copy(Bitmap.Config.ARGB_8888, true)),
        };
        for (Bitmap result : results) {
            assertEquals(60, result.getWidth());
            assertEquals(30, result.getHeight());
        }
        // Four bytes a pixel.
        assertEquals(60 * 30 * 4, ImageUtil.convertToColorBmpBytes(bitmap).length);
    }

    @Test
    public void blackWhiteZoomAndRotation() {
        Bitmap bitmap = halves(40, 20, DARK, LIGHT);
        Bitmap gray = ImageUtil.convertToBlackWhite(bitmap);
        // Equal red and blue channels show that the result is grey.
        assertEquals(Color.red(gray.getPixel(0, 0)), Color.blue(gray.getPixel(0, 0)));
        Bitmap blackWhite = ImageUtil.toBlackWhite(bitmap);
        assertEquals(Color.BLACK, blackWhite.getPixel(0, 0));
        assertEquals(Color.WHITE, blackWhite.getPixel(39, 0));

        // Zooming to 10 x 5 quarters the height: 5 * 4 = 20.
        assertEquals(20, ImageUtil.zoomImage(bitmap, 10, 5).getHeight() * 4);
        // The single-size zoom to 540 halves a 1080-wide image.
        assertEquals(540, ImageUtil.zoomImage(halves(1080, 20, DARK, LIGHT), 540).getWidth());

        Bitmap rotated = ImageUtil.adjustPhotoRotation(bitmap, 90);
        // A 90-degree turn swaps width and height.
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        assertEquals(20, ImageUtil.rotate90(halves(40, 20, DARK, LIGHT)).getWidth());
    }

    @Test
    public void bmpFileDecodesToTheSamePixels() throws Exception {
        Bitmap bitmap = halves(5, 3, Color.rgb(10, 20, 30), Color.rgb(200, 100, 50));
        File file = folder.newFile("out.bmp");
        ImageUtil.saveBitmapToBmp(bitmap, file.getPath());
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A 54-byte header plus 24-bit rows padded to 4 bytes: 5 pixels take 15 bytes, padded to
        // 16, times 3 rows.
        assertEquals(54 + 3 * (5 * 3 + 1), bytes.length);
        Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
        assertEquals(5, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
        for (int x = 0; x < 5; x++) {
            assertEquals(bitmap.getPixel(x, 2), decoded.getPixel(x, 2));
        }
    }

    @Test
    public void pngGalleryAndTextSaves() throws Exception {
        Bitmap bitmap = halves(16, 8, DARK, LIGHT);
        File png = folder.newFile("a.png");
        ImageUtil.saveBitmapToPNGFile(bitmap, png);
        assertArrayEquals(new int[]{16, 8}, ImageUtil.getImageWH(png));
        ImageUtil.saveBitmapByPath(bitmap, folder.getRoot() + "/b.png");
        assertArrayEquals(new int[]{16, 8}, ImageUtil.getImageWH(folder.getRoot() + "/b.png"));
        // A bare file name is saved under external storage, as the next assertion checks.
        ImageUtil.saveBitmapToPNGFile(bitmap, "c.png");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "c.png").length() > 0);
        File blocked = new File(Environment.getExternalStorageDirectory(), "lanlavo");
        // A plain file named lanlavo in external storage makes saveImageToGallery return null;
        // once it is deleted, the same call returns a Uri to a non-empty file.
        Files.write(blocked.toPath(), new byte[1]);
        assertNull(ImageUtil.saveImageToGallery(RuntimeEnvironment.getApplication(), bitmap));
        blocked.delete();
        Uri uri = ImageUtil.saveImageToGallery(RuntimeEnvironment.getApplication(), bitmap);
        assertTrue(new File(uri.getPath()).length() > 0);

        // A missing file and a null path both give {-1, -1}.
        assertArrayEquals(new int[]{-1, -1}, ImageUtil.getImageWH(folder.getRoot() + "/none.png"));
        assertArrayEquals(new int[]{-1, -1}, ImageUtil.getImageWH((String) null));

        new ImageUtil().writeTxtToFile("one", folder.getRoot() + "/log/", "t.txt");
        // Two calls append, each line ending in CRLF, and the log/ directory is created when
        // needed.
        new ImageUtil().writeTxtToFile("two", folder.getRoot() + "/log/", "t.txt");
        assertEquals("one\r\ntwo\r\n", new String(Files.readAllBytes(new File(folder.getRoot(), "log/t.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void bytesToBitmapAndImageName() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        halves(64, 32, DARK, LIGHT).compress(Bitmap.CompressFormat.PNG, 100, out);
        // A 64 x 32 PNG decodes to 8 x 4, one eighth on each side.
        Bitmap small = ImageUtil.byteToBitmap(out.toByteArray());
        assertEquals(8, small.getWidth());
        assertEquals(4, small.getHeight());
        // The name is eight digits, an underscore, then six digits.
        assertTrue(ImageUtil.getImageName().matches("\\d{8}_\\d{6}"));
    }
}
