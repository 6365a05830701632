package jp.weltebex.kitabeforeafter;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image zooms with two fingers and moves with one, through its image matrix.
 * This works only while the scale type is MATRIX; with any other it is a plain ImageView.
 */
public class MatrixImageView extends ImageView {

	//***** Private
	private final Matrix				m_matrix = new Matrix();
	private final ScaleGestureDetector	m_scaleDetector;
	private float						m_fLastX;	// 移動の基準位置
	private float						m_fLastY;

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//***** ピンチイン／アウト: 指の中心で拡大・縮小
		m_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				m_matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m_matrix);
				return true;
			}
		});
	}

	//***** タッチ操作
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX) {
			return super.onTouchEvent(event);
		}
		m_scaleDetector.onTouchEvent(event);

		// The base point follows the finger that stays, so lifting one of two fingers does not jump.
		int nIndex = 0;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_matrix.set(getImageMatrix());
			break;
		case MotionEvent.ACTION_MOVE:
			//*** 1本指: 移動
			if (event.getPointerCount() == 1) {
				m_matrix.postTranslate(event.getX() - m_fLastX, event.getY() - m_fLastY);
				setImageMatrix(m_matrix);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			nIndex = (event.getActionIndex() == 0) ? 1 : 0;
			break;
		}
		m_fLastX = event.getX(nIndex);
		m_fLastY = event.getY(nIndex);
		return true;
	}
}
