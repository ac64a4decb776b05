/*
 * Draws a highlight as one filled shape per selected quadrangle. Each shape is built flat in its
 * own frame at zoom 1, then placed on the page at draw time by translating, scaling and rotating
 * the canvas. setQuads and setQuizToggleLayerKnowledgeTap both rebuild the placements list that
 * draw walks, so draw expects one of them to have run first. In normal mode each shape is a
 * slightly thinner band with oval ends, blended with DARKEN. In the knowledge-tap mode it is a
 * full-height plain rectangle drawn with no transfer mode.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;

public class HighlightAnnotation extends TextMarkupAnnotation{
	
	public static final String TYPE = "Highlight";
	
	public HighlightAnnotation(PDF d, int pageIndex, double[] pgPts, List<QuadrangleSelection> quads){
		super(d,pageIndex,pgPts,quads);
		
		// DARKEN keeps the darker of the highlight and page colour for each channel, so dark text
		// under the highlight stays visible.
		getPaint().setXfermode(new PorterDuffXfermode (PorterDuff.Mode.DARKEN));
		
	}
	
	
	/**
	 * Holds one Segment per quad: a path at zoom 1 with its origin at the quad's left-bottom
	 * corner, plus the baseline angle in degrees and the device offset of that corner.
	 */
	private List<Segment> placements;
	
	
	private void buildHighlightPaths(List<QuadrangleSelection> quads, boolean isQuizToggle){
		
		if (this.isDelegatedDraw()) return;
		// With null quads the earlier placements are kept as they are.
		if (quads==null) return;
		
		List<Segment> p = new ArrayList<Segment>();
		
		for(QuadrangleSelection quad : quads){
			
			double[] pgPts = quad.getPgPts();
			
			// Converted at zoom 1, so draw only has to multiply by the current zoom; the first
			// three pairs are read as left-bottom, right-bottom and left-top.
			int[] devPts = getPdf().devPts(this.getPage(), 1f, pgPts);
			
			PointF ptLB = new PointF(devPts[0], devPts[1]);
			PointF ptRB = new PointF(devPts[2],devPts[3]);
			PointF ptLT = new PointF(devPts[4],devPts[5]);
			
			
			// Baseline angle from left-bottom to right-bottom; for example (10,20) to (110,20)
			// gives 0, so the box is laid out along x and turned back at draw.
			double rotationInRad = Math.atan2((ptRB.y-ptLB.y), (ptRB.x-ptLB.x));
			
			float boxWidth = DrawUtil.distance(ptLB,ptRB);
			float boxHeight = DrawUtil.distance(ptLB,ptLT);
			
			
			Path path = new Path();
			RectF rectPathBound;
			if (isQuizToggle){
				rectPathBound = new RectF(0,0,boxWidth,boxHeight);
			}else{
				// Trims 5% of the height from both top and bottom; a box 20 high gives a band from
				// 1 to 19.
				rectPathBound = new RectF(0,0+(boxHeight/10f)/2f,boxWidth,boxHeight-(boxHeight/10f)/2f);
			}
			path.addRect(rectPathBound, Path.Direction.CW);
			if (!isQuizToggle){
				// Each oval is half the band height wide and centred on one end, so half of it
				// sticks out past the box; an 18-high band gives ovals from -4.5 to 4.5 around
				// each end.
				float rectRound = rectPathBound.height()/4f;
				RectF oval1 = new RectF(
						rectPathBound.left-rectRound, 
						rectPathBound.top, 
						rectPathBound.left+rectRound, 
						rectPathBound.bottom);
				RectF oval2 = new RectF(
						rectPathBound.right-rectRound, 
						rectPathBound.top, 
						rectPathBound.right+rectRound, 
						rectPathBound.bottom);
				path.addOval(oval1, Path.Direction.CW);
				path.addOval(oval2, Path.Direction.CW);
			}
			
			
			Segment ps = new Segment();
			ps.setAngle((float)DrawUtil.toDegree(rotationInRad));
			ps.setOffsetX(ptLB.x);
			ps.setOffsetY(ptLB.y);
			ps.setPath(path);
			
			p.add(ps);
				
			
		}
		
		// The list is swapped in one assignment, so draw sees either the old or the new
		// placements.
		placements = p;
		
	}

	@Override
	public void draw(Canvas canvas, float zoom) {
		
		if (AssignChecker.isEmpty(this.getQuads())) return;
		
		Paint paint = this.getPaint();
		
		
		if (this.isQuizToggleLayer()){
			paint.setAlpha(this.getAlpha());
		}
		
		for(Segment ps : placements){
			
			canvas.save();
			
			// The offset is in zoom-1 device units, so it is multiplied by zoom before the canvas
			// scale. The rotation comes last, so each path turns about its own left-bottom corner.
			canvas.translate(ps.getOffsetX()*zoom, ps.getOffsetY()*zoom);
			canvas.scale(zoom, zoom);
			
			canvas.rotate(ps.getAngle());
			
			canvas.drawPath(ps.getPath(), paint);
			
			canvas.restore();
			
		}

	}

	@Override
	public boolean isDelegatedDraw() {
		return false;
	}

	@Override
	public boolean isBitmapLookupTimePredraw() {
		return true;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.HIGHLIGHT;
	}

	@Override
	public void setQuizToggleLayerKnowledgeTap(boolean value) {
		super.setQuizToggleLayerKnowledgeTap(value);
		
		// Knowledge tap on uses plain rectangles with no blending; off restores DARKEN and the
		// rounded band.
		if (value){
			getPaint().setXfermode(null); 
			buildHighlightPaths(this.getQuads(), true);
		}else{
			getPaint().setXfermode(new PorterDuffXfermode (PorterDuff.Mode.DARKEN));
			buildHighlightPaths(this.getQuads(), false);
		}
		
	}


	@Override
	public void setQuads(List<QuadrangleSelection> quads) {
		super.setQuads(quads);
		// New quads are always rebuilt in the normal rounded style.
		buildHighlightPaths(quads, false);
	}

}
