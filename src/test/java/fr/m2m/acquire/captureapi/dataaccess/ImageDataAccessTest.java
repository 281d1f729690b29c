/*
 * Checks ImageDataAccess over a buffer of six float cells laid out row by row, 3 columns by 2
 * rows. It covers sizes, point lookups, pixel order, single columns and rows, and an image with no
 * cells.
 */
package fr.m2m.acquire.captureapi.dataaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.m2m.capture.review.data.tfm.IColumnData;
import fr.m2m.capture.review.data.tfm.IPixelData;
import fr.m2m.capture.review.data.tfm.IRowData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The image view over a buffer of float cells.
 */
class ImageDataAccessTest {

  private static ImageDataAccess image(int rowCount, float... cells) {
    // The heap buffer is big-endian, and the float view writes the cells without moving the
    // buffer's own position, which stays 0.
    ByteBuffer buffer = ByteBuffer.allocate(cells.length * Float.BYTES);
    buffer.asFloatBuffer().put(cells);
    ImageDataAccess image = new ImageDataAccess();
    // The image has 3 columns; the assertions show columns 2 apart horizontally and rows 0.5 apart
    // vertically.
    image.init(rowCount, 3, buffer, 0.5f, 2);
    return image;
  }

  private static List<String> pixels(Iterable<IPixelData> pixels) {
    List<String> list = new ArrayList<>();
    for (IPixelData pixel : pixels) {
      list.add(pixel.getHorizontalCoord() + "," + pixel.getVerticalCoord() + "=" + pixel.getValue());
    }
    return list;
  }

  @Test
  void servesTheFloatCellsByCoordinatePixelColumnAndRow() {
    ImageDataAccess image = image(2, 1.5f, -0.25f, 3, 4, 5.5f, -6);

    // Width is 3 columns × 2 = 6, height 2 rows × 0.5 = 1.
    assertEquals(6, image.getWidth());
    assertEquals(1, image.getHeight());
    assertEquals(1.5f, image.getValue(0, 0));
    // (2.1, 0.2) lies in column 1, row 0, so the cell index is 0 × 3 + 1; (2.5, 0.7) gives row 1,
    // column 1, cell 4.
    assertEquals(-0.25f, image.getValue(2.1f, 0.2f));
    assertEquals(5.5f, image.getValue(2.5f, 0.7f));
    assertEquals(Arrays.asList("0.0,0.0=1.5", "2.0,0.0=-0.25", "4.0,0.0=3.0", "0.0,0.5=4.0", "2.0,0.5=5.5",
        "4.0,0.5=-6.0"), pixels(image.getPixels()));

    IColumnData column = image.getColumns().get(1);
    assertEquals(2, column.getHorizontalCoord());
    assertEquals(5.5f, column.getValue(0.6f));
    assertEquals(Arrays.asList("2.0,0.0=-0.25", "2.0,0.5=5.5"), pixels(column.getPixels()));

    IRowData row = image.getRows().get(0);
    assertEquals(0, row.getVerticalCoord());
    assertEquals(3, row.getValue(4.5f));
    assertEquals(Arrays.asList("0.0,0.0=1.5", "2.0,0.0=-0.25", "4.0,0.0=3.0"), pixels(row.getPixels()));
  }

  @Test
  void anImageWithNoRowsGivesNoPixels() {
    assertFalse(image(0).getPixels().iterator().hasNext());
  }
}
