/*
 * Presents a row-major grid of floats held in a ByteBuffer as an image whose coordinates are
 * indices times rowStep or colStep. init must be called before any read, and can be called again
 * to point the same object at another image. Pixels, rows and columns are served through lists
 * that each reuse one mutable element object and read the dimensions live, so they follow later
 * init calls, and a returned element is only valid until the next get, next or getPixels on the
 * same list.
 */
package fr.m2m.acquire.captureapi.dataaccess;

import fr.m2m.capture.review.data.tfm.IColumnData;
import fr.m2m.capture.review.data.tfm.IImageData;
import fr.m2m.capture.review.data.tfm.IPixelData;
import fr.m2m.capture.review.data.tfm.IRowData;

import java.nio.ByteBuffer;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ImageDataAccess implements IImageData {

  public int rowCount;

  public int colCount;

  public ByteBuffer bufferData;

  public float rowStep;

  public float colStep;

  /**
   * Sets all image fields at once; the row and column lists built with this object keep reading
   * them, so they need no rebuild.
   */
  public void init(int rowCount, int colCount, ByteBuffer bufferData, float rowStep, float colStep) {
    this.rowCount = rowCount;
    this.colCount = colCount;
    this.bufferData = bufferData;
    this.rowStep = rowStep;
    this.colStep = colStep;
  }

  @Override
  public float getWidth() {
    // Size in coordinates, e.g. 10 columns with colStep 0.5 give a width of 5.0.
    return colCount * colStep;
  }

  @Override
  public float getHeight() {
    return rowCount * rowStep;
  }

  @Override
  public int getColumnCount() {
    return colCount;
  }

  @Override
  public int getRowCount() {
    return rowCount;
  }

  @Override
  public IImageData limit(float minHorizontalCoord, float maxHorizontalCoord, float minVerticalCoord, float maxVerticalCoord) {
    throw new UnsupportedOperationException();
  }

  @Override
  public float getValue(float horizontalCoord, float verticalCoord) {
    // Coordinates map to cells by flooring, e.g. 1.2 with colStep 0.5 gives column 2; an offset
    // outside the buffer makes getFloat throw IndexOutOfBoundsException.
    return getPixelValue((int) Math.floor(horizontalCoord / colStep), (int) Math.floor(verticalCoord / rowStep));
  }

  /**
   * Absolute read: it uses the buffer's byte order and leaves its position unchanged.
   */
  public float getPixelValue(int columnIndex, int rowIndex) {
    // Offset is (row * colCount + column) * 4 bytes, e.g. row 1, column 2, with 10 columns, gives
    // byte 48.
    return bufferData.getFloat((rowIndex * colCount + columnIndex) * Float.BYTES);
  }

  @Override
  public Collection<IPixelData> getPixels() {
    return new PixelDataCollection(this);
  }

  private static class PixelDataCollection extends AbstractCollection<IPixelData> {

    private final ImageDataAccess imageData;

    private final PixelData pixelData;

    public PixelDataCollection(ImageDataAccess imageData) {
      this.imageData = imageData;
      this.pixelData = new PixelData(imageData);
    }

    @Override
    public Iterator<IPixelData> iterator() {
      // Walks row by row: the column index advances first and wraps to the next row.
      return new Iterator<IPixelData>() {

        public int columnIndex = 0;

        public int rowIndex = 0;

        @Override
        public boolean hasNext() {
          // With zero columns or zero rows there is no element at all.
          return columnIndex < imageData.getColumnCount() && rowIndex < imageData.getRowCount();
        }

        @Override
        public IPixelData next() {
          pixelData.columnIndex = columnIndex;
          pixelData.rowIndex = rowIndex;

          // With 3 columns, the pixel after column 2 of row 0 is column 0 of row 1.
          if (++columnIndex >= imageData.getColumnCount()) {
            rowIndex++;
            columnIndex = 0;
          }

          return pixelData;
        }

      };
    }

    @Override
    public int size() {
      return imageData.getColumnCount() * imageData.getRowCount();
    }

  }

  /**
   * Shared by the lists and the iterator; getValue reads the cell at the indices last set.
   */
  private static class PixelData implements IPixelData {

    private final ImageDataAccess imageData;

    private int columnIndex;

    private int rowIndex;

    public PixelData(ImageDataAccess imageData) {
      this.imageData = imageData;
    }

    @Override
    public float getValue() {
      return imageData.getPixelValue(columnIndex, rowIndex);
    }

    @Override
    public float getHorizontalCoord() {
      return columnIndex * imageData.colStep;
    }

    @Override
    public float getVerticalCoord() {
      return rowIndex * imageData.rowStep;
    }

  }

  /**
   * Created once with this object; every getColumns call returns the same list and the same
   * ColumnData.
   */
  private final ColumnDataList columnDataList = new ColumnDataList(this);

  @Override
  public List<IColumnData> getColumns() {
    return columnDataList;
  }

  private static class ColumnDataList extends AbstractList<IColumnData> {

    private final ImageDataAccess imageData;

    private final ColumnData columnData;

    public ColumnDataList(ImageDataAccess imageData) {
      this.imageData = imageData;
      columnData = new ColumnData(imageData);
    }

    @Override
    public IColumnData get(int index) {
      columnData.columnIndex = index;
      return columnData;
    }

    @Override
    public int size() {
      return imageData.getColumnCount();
    }

  }

  /**
   * Keeps its own pixel list so getPixels needs no new allocation.
   */
  private static class ColumnData implements IColumnData {

    private final ImageDataAccess imageData;

    private final ColumnPixelDataList pixelDataList;

    private int columnIndex;

    public ColumnData(ImageDataAccess imageData) {
      this.imageData = imageData;
      pixelDataList = new ColumnPixelDataList(imageData);
    }

    @Override
    public float getHorizontalCoord() {
      return columnIndex * imageData.colStep;
    }

    @Override
    public float getHeight() {
      return imageData.getHeight();
    }

    @Override
    public float getValue(float verticalCoord) {
      // Flooring as in getValue, e.g. 0.75 with rowStep 0.5 gives row 1.
      int rowIndex = (int) Math.floor(verticalCoord / imageData.rowStep);
      return imageData.getPixelValue(columnIndex, rowIndex);
    }

    @Override
    public List<IPixelData> getPixels() {
      // The column index is copied at this call, so the pixel list stays on that column even if
      // the column list is later moved to another index, until getPixels is called again.
      pixelDataList.columnIndex = columnIndex;
      return pixelDataList;
    }

  }

  private static class ColumnPixelDataList extends AbstractList<IPixelData> {

    private final ImageDataAccess imageData;

    private final PixelData pixelData;

    private int columnIndex;

    public ColumnPixelDataList(ImageDataAccess imageData) {
      this.imageData = imageData;
      pixelData = new PixelData(imageData);
    }

    /**
     * Moves the one shared PixelData to this row of the current column.
     */
    @Override
    public IPixelData get(int index) {
      pixelData.columnIndex = columnIndex;
      pixelData.rowIndex = index;
      return pixelData;
    }

    @Override
    public int size() {
      return imageData.getRowCount();
    }

  }

  /**
   * Created once; every getRows call returns the same list and the same RowData.
   */
  private final RowDataList rowDataList = new RowDataList(this);

  @Override
  public List<IRowData> getRows() {
    return rowDataList;
  }

  private static class RowDataList extends AbstractList<IRowData> {

    private final ImageDataAccess imageData;

    private final RowData rowData;

    public RowDataList(ImageDataAccess imageData) {
      this.imageData = imageData;
      rowData = new RowData(imageData);
    }

    @Override
    public IRowData get(int index) {
      rowData.rowIndex = index;
      return rowData;
    }

    @Override
    public int size() {
      return imageData.getRowCount();
    }

  }

  private static class RowData implements IRowData {

    private final ImageDataAccess imageData;

    private final RowPixelDataList pixelDataList;

    private int rowIndex;

    public RowData(ImageDataAccess imageData) {
      this.imageData = imageData;
      pixelDataList = new RowPixelDataList(imageData);
    }

    @Override
    public float getVerticalCoord() {
      return rowIndex * imageData.rowStep;
    }

    @Override
    public float getWidth() {
      return imageData.getWidth();
    }

    @Override
    public float getValue(float horizontalCoord) {
      int columnIndex = (int) Math.floor(horizontalCoord / imageData.colStep);
      return imageData.getPixelValue(columnIndex, rowIndex);
    }

    @Override
    public List<IPixelData> getPixels() {
      // Copied at this call as in the column case, so the list keeps this row until getPixels runs
      // again.
      pixelDataList.rowIndex = rowIndex;
      return pixelDataList;
    }

  }

  private static class RowPixelDataList extends AbstractList<IPixelData> {

    private final ImageDataAccess imageData;

    private final PixelData pixelData;

    private int rowIndex;

    public RowPixelDataList(ImageDataAccess imageData) {
      this.imageData = imageData;
      pixelData = new PixelData(imageData);
    }

    @Override
    public IPixelData get(int index) {
      // Column varies with the index while the row stays fixed.
      pixelData.columnIndex = index;
      pixelData.rowIndex = rowIndex;
      return pixelData;
    }

    @Override
    public int size() {
      return imageData.getColumnCount();
    }

  }

}
