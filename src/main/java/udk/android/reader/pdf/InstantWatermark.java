package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;

/**
 * 즉석 삽입 이미지로, 페이지의 특정 위치에 덧붙일 이미지를 나타낸다.
 */
public class InstantWatermark {
    private Bitmap bitmap;
    private int gravity;
    private int offset;
    
    /**
     * 즉석 삽입 이미지 1개에 대한 정보를 생성한다.
     * @param bitmap 삽입할 이미지를 담고 있는 Bitmap
     * @param gravity 이미지 삽입 위치 (Gravity 값)
     * @param offset 이미지 위치의 가로, 세로 보정 픽셀 크기
     */
    public InstantWatermark(Bitmap bitmap, int gravity, int offset)
    {
        this.bitmap = bitmap;
        this.gravity = gravity;
        this.offset = offset;
    }
    
    final Bitmap getBitmap()
    {
        return bitmap;
    }
    
    final Rect computeRect(Rect bound)
    {
        Rect rect = new Rect();
        Gravity.apply(gravity, bitmap.getWidth(), bitmap.getHeight(), bound, offset, offset, rect);
        return rect;
    }
}
