/*
 * Link areas are not painted through draw. Instead, drawLinkHighlight fills the link area with an
 * optional highlight colour. When the advanced tap effect is enabled and the link is tapped, it
 * also outlines, fills or partly outlines the area according to the highlighting mode. The tapped
 * state, mode, colour and animation values are set from outside and read or stored as they are.
 * Links report delegated drawing and can't be removed.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.util.AssignChecker;

public class LinkAnnotation extends Annotation{
	
	public static final String TYPE = "Link";
	
	public static final String LINK_ANIMATION = "EZPDF_LINK.ANIMATION";
	
	public static final String LINK_COMPLETE_ANIMATION = "EZPDF_LINK.COMPLETE_ANIMATION";
	
	private String highlightingMode;
	
	private Paint tapEffectPaint;
	
	public LinkAnnotation(PDF d, int page, double[] pgPts){
		super(d, page, pgPts);
		
		// The tap paint exists only when this flag is on; drawLinkHighlight checks the same flag
		// before using it.
		if (LibConfiguration.USE_ANNOTATION_TAPPED_EFFECT_ADVANCED){
			tapEffectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tapEffectPaint.setStyle(Paint.Style.STROKE);
			tapEffectPaint.setColor(0x22880055);
			tapEffectPaint.setStrokeWidth(6);	
		}
		
	}

	/**
	 * Link is not use draw mechanism
	 * */
	@Override
	public void draw(Canvas canvas, float zoom) {
		
	}
	
	/**
	 * Link use 'drawLinkHighlight' method for present link annotation
	 * */
	public void drawLinkHighlight(Canvas canvas, float zoom){
		
		// No fill is drawn until setLinkHighlightColor has created this paint.
		if (highlightPaint2!=null){
			
			canvas.drawRect(this.area(zoom), highlightPaint2);
			 
		}
		
		if (LibConfiguration.USE_ANNOTATION_TAPPED_EFFECT_ADVANCED && tapped && AssignChecker.isAssigned(this.highlightingMode)){
			
			if (this.highlightingMode.equalsIgnoreCase("I")){
				tapEffectPaint.setStyle(Paint.Style.FILL);
			}else if (this.highlightingMode.equalsIgnoreCase("O")){
				// outline: drawn with the stroke paint below
			}else{
				// Mode P draws only the left and top edges. Any other unknown mode draws no tap
				// effect.
				if (this.highlightingMode.equalsIgnoreCase("P")){
					RectF rect = area(zoom);
					Path path = new Path();
					path.moveTo(rect.left, rect.bottom);
					path.lineTo(rect.left, rect.top);
					path.lineTo(rect.right, rect.top);
					canvas.drawPath(path, tapEffectPaint);
				}
				return;
			}
			
			// Draws the area with whatever style the tap paint now has.
			canvas.drawRect(this.area(zoom), tapEffectPaint);
		}
		
	}

	/**
	 * Link do not draw at layer events
	 * */
	@Override
	public boolean isDelegatedDraw() {
		return true;
	}

	/**
	 * implementation method for retrieve annotation object type
	 * */
	@Override
	public String getTypeName() {
		return TYPE;
	}

	@Override
	public boolean isRemovable() {
		return false;
	}

	@Override
	public String getDisplayedTypeName() {
		return this.getTypeName();
	}
	
	/**
	 * Stored and returned only; this class does not use them while drawing.
	 */
	private int linkAnimation;
	private int linkCompleteAnimation;

	public int getLinkAnimation(){
		return linkAnimation;
	}

	public void setLinkAnimation(int linkAnimation){
		this.linkAnimation = linkAnimation;
	}

	public int getLinkCompleteAnimation(){
		return linkCompleteAnimation;
	}

	public void setLinkCompleteAnimation(int linkCompleteAnimation){
		this.linkCompleteAnimation = linkCompleteAnimation;
	}
	
	private Paint highlightPaint2;
	
	public void setLinkHighlightColor(int linkHighlightColor){
		
		// The paint is created on first use and reused when the colour changes.
		if (this.highlightPaint2==null) highlightPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		this.highlightPaint2.setColor(linkHighlightColor);
		
	}


	private boolean tapped;

	public boolean isTapped() {
		return tapped;
	}

	public void setTapped(boolean tapped) {
		this.tapped = tapped;
	}

	public void setHighlightingMode(String highlightingMode) {
		this.highlightingMode = highlightingMode;
	}

}
