/*
 * Keeps freehand strokes in two forms: page-space point arrays loaded with setPathList, and live
 * strokes whose integer points are stored in device units at the fixed zoomState scale. Both forms
 * become smoothed Paths drawn with a round-capped stroke paint. A live stroke is recorded by
 * newLineStart, then newLineAppend for each point, then newLineEnd or newLineCancel. currentIndex
 * marks the last live stroke that counts; undo and redo move it and rebuild every path. Most
 * methods that touch pointLists, paths or currentIndex hold lock. On export, live strokes are
 * turned back into page points.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.xml.XMLManager;

public class InkAnnotation extends MarkupAnnotation{
	
	public static final String TYPE = "Ink";
		
	/**
	 * Its stroke width is borderWidth times zoomState, because paths are drawn on a canvas in
	 * zoomState units.
	 */
	private Paint strokePaint;

	private Object lock = new Object();

	public InkAnnotation(PDF d, int page, double[] pdfDimensionPoints,
			boolean preDraw) {
		super(d,page, pdfDimensionPoints);
		setBitmapLookupTimePredraw(preDraw);
		setPathList(null);
		
		
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);		
	}
	
	/**
	 * Fixed scale for stored points and paths, 10 or 100 depending on the configuration flag.
	 * Integer points are cut off at this scale, so a larger value keeps finer detail; draw divides
	 * it back out.
	 */
	private float zoomState = LibConfiguration.USE_TOP_LAYER_ANNOTATION?10:100;
		
	/**
	 * Loaded page-space strokes, each array holding x,y pairs.
	 */
	private List<double[]> pathList;
	
	private List<PointF> samplePoints(Path path, float level){
		
		List<PointF> points = new ArrayList<PointF>();
		
		List<PointF> tmpPoints = new ArrayList<PointF>();				
		// Takes 10 points along the path and converts them from zoomState units to level; with
		// zoomState 100 and level 2, an x of 300 becomes 6.
		DrawUtil.getPoints(path, 10, tmpPoints, null);
		
		for(int i=0,to=tmpPoints.size();i<to;i++){
			points.add(new PointF(tmpPoints.get(i).x/zoomState*level, tmpPoints.get(i).y/zoomState*level));
		}
		
		return points;
		
	}

	
	private List<Path> buildPaths(List<double[]> pathList){
		
		List<Path> paths = new ArrayList<Path>();
		
		for(int i=0,tos=pathList.size();i<tos;i++){
			Path path = new Path();
			
			double[] ptList = pathList.get(i);
			
			// Empty strokes are skipped, so the path count can be less than the array count.
			if (AssignChecker.isEmpty(ptList)) continue;
			
			// build controlled path
			int[] pathDevPts = getPdf().devPts(this.getPage(), zoomState, ptList);
			int np = pathDevPts.length/2;
			path.moveTo(pathDevPts[0], pathDevPts[1]);
			
			// Each earlier point is the control point of a quadratic curve that ends at the
			// midpoint to the next point. For (0,0),(10,0),(10,10) this gives quadTo(0,0,5,0) and
			// quadTo(10,0,10,5), and the lineTo below reaches (10,10).
			for(int pi=1;pi<np;pi++){
				float midX = (pathDevPts[(pi-1)*2]+pathDevPts[pi*2])/2f;
				float midY = (pathDevPts[(pi-1)*2+1]+pathDevPts[pi*2+1])/2f;
				path.quadTo(pathDevPts[(pi-1)*2], pathDevPts[(pi-1)*2+1], midX, midY);
			}
			
			path.lineTo(pathDevPts[(np-1)*2], pathDevPts[(np-1)*2+1]);
			
			paths.add(path);
		}
		
		return paths;
		
	}
	
	/**
	 * Index of the last live stroke in pointLists that is shown; -1 means none. Strokes after it
	 * can be redone.
	 */
	private int currentIndex;
	private List<Path> paths;
	/**
	 * Each live stroke is kept as a flat list of x,y integers at zoomState.
	 */
	private List<List<Integer>> pointLists;
	/**
	 * Maps a path index to whether updatePath has erased it; every rebuild clears the map.
	 */
	private HashMap<Integer, Boolean> deletedFlags;

	
	/**
	 * Measures only the first path and converts its length from zoomState units to level.
	 */
	final float measureLength(float level){
		
		PathMeasure pathMeasure = new PathMeasure(paths.get(0), false);
		return pathMeasure.getLength()/zoomState*level;
	}
	
	final boolean fillPoints(int count, PointF[] pointsToFill, PointF[] pointsToJumpFill){
		
		if (AssignChecker.isEmpty(paths)) return false;
		
		// An output array shorter than count is not filled at all. The plain points are scaled
		// down to zoom 1, while the jump points stay in zoomState units.
		boolean toFill = pointsToFill!=null && pointsToFill.length >= count;
		boolean toJumpFill = pointsToJumpFill!=null && pointsToJumpFill.length >= count;
		
		List<PointF> pointList = null;
		List<PointF> pointListJump = null;
		
		if (toFill){
			pointList = new ArrayList<PointF>();
		}
		
		if (toJumpFill){
			pointListJump = new ArrayList<PointF>();
		}
		DrawUtil.getPoints(paths.get(0), count, pointList, pointListJump);
		
		if (toFill){
			for(int i=0,to=pointList.size();i<to;i++){
				pointsToFill[i] = new PointF(pointList.get(i).x/zoomState*1f, pointList.get(i).y/zoomState*1f);
			}
		}
		
		if (toJumpFill){
			for(int i=0,to=pointListJump.size();i<to;i++){
				pointsToJumpFill[i] = new PointF(pointListJump.get(i).x, pointListJump.get(i).y);
			}
		}
		
		return true;
		
	}

	@Override
	public void draw(Canvas canvas, float zoom) {
		
		canvas.save();
		
		// Brings paths from zoomState units back to the view zoom; zoom 2 with zoomState 100
		// scales by 0.02.
		canvas.scale(zoom/zoomState, zoom/zoomState);
		
		if (this.getScaleXAdj()!=1f || this.getScaleYAdj()!=1f){
			
			// Scales about the top-left of the area at zoomState, matching area, which widens from
			// left and top.
			RectF boundRect = area(zoomState);
			canvas.scale(this.getScaleXAdj(), this.getScaleYAdj(), boundRect.left, boundRect.top);
		}
		
		if (this.getPositionXAdj()!=0f || this.getPositionYAdj()!=0f){
			// Position adjustments are in zoom-1 units; they are multiplied by zoomState because
			// the canvas is now in those units.
			canvas.translate(this.getPositionXAdj()*zoomState, this.getPositionYAdj()*zoomState);
		}
		
		synchronized (lock) {
			for(int i=0,to=paths.size();i<to;i++){
				// Each path is drawn in its own try, so one failing path does not stop the rest.
				try{
					canvas.drawPath(paths.get(i), strokePaint);
				}catch(Exception e){
					LogUtil.e(e);
				}
			}
		}
		
		canvas.restore();
		
	}
	
	
	
	
	/**
	 * Redraws the loaded paths and every line up to currentIndex and marks all of them as not
	 * deleted again.
	 */
	private void rebuildPaths(){
		
		synchronized (lock) {
			
			// With currentIndex at -1 no live strokes are added and only loaded paths remain.
			int lineCount = currentIndex+1;
			
			// Builds into a new list and swaps it in, so erase marks on the old paths no longer
			// apply.
			List<Path> paths = AssignChecker.isAssigned(pathList)? buildPaths(pathList) : new ArrayList<Path>();
			
			for(int li=0;li<lineCount;li++){
				
				List<Integer> pointList = pointLists.get(li);
				
				Path path = new Path();
				
				int readPointCount = pointList.size()/2;
				
				path.moveTo(pointList.get(0), pointList.get(1));
				
				for(int pi=1;pi<readPointCount;pi++){
					
					float midX = (pointList.get((pi-1)*2)+pointList.get(pi*2))/2f;
					float midY = (pointList.get((pi-1)*2+1)+pointList.get(pi*2+1))/2f;
					path.quadTo(pointList.get((pi-1)*2), pointList.get((pi-1)*2+1), midX, midY);
				}
				
				path.lineTo(pointList.get((readPointCount-1)*2), pointList.get((readPointCount-1)*2+1));
				
				paths.add(path);
				
			}
			
			this.paths = paths;
			
			resetDeletedFlags();
			
		}
		
	}
	
	public void newLineStart(float dx, float dy, float level){
		synchronized (lock) {
			
			// Converts view coordinates at level into zoomState units; dx 50 at level 2 with
			// zoomState 100 gives 2500.
			int cx = (int)(dx/level*zoomState);
			int cy = (int)(dy/level*zoomState);
			
			currentIndex ++;
			
			List<Integer> pointList = new ArrayList<Integer>();
			pointList.add(cx);
			pointList.add(cy);
			
			// remove overflow lines ; check for redo
			for(int i=pointLists.size()-1;i>=currentIndex;i--){
				pointLists.remove(i);
			}
			
			pointLists.add(pointList);
			
			Path path = new Path();
			path.moveTo(cx, cy);
			paths.add(path);
			
			// The new path gets a not-erased flag at its own index.
			deletedFlags.put(paths.size()-1, false);
			
		}
			
	}
	public void newLineAppend(float dx, float dy, float level){
		
		synchronized (lock) {
			
			int cx = (int)(dx/level*zoomState);
			int cy = (int)(dy/level*zoomState);
			
			List<Integer> pointList = pointLists.get(currentIndex);
			
			if (pointList==null) return;
			
			// The previous point becomes the control point, and the curve ends halfway to the new
			// point, the same scheme as buildPaths. The stroke in progress is taken to be the last
			// path.
			int iEnd = pointList.get(pointList.size()-2);
			int iEnd2 = pointList.get(pointList.size()-1);
			
			pointList.add(cx);
			pointList.add(cy);
			
			Path path = paths.get(paths.size()-1);
			float midX = (cx+iEnd)/2f;
			float midY = (cy+iEnd2)/2f;
			path.quadTo(iEnd, iEnd2, midX, midY);
			
		}
		
	}
	public void newLineCancel(){
		
		synchronized (lock) {
			
			// Reverses newLineStart: removes the stroke's points, its path and its flag.
			pointLists.remove(currentIndex);
			currentIndex--;
			paths.remove(paths.size()-1);
			// The flag key is size-1, which is the last path's index while keys run from 0 to n-1.
			deletedFlags.remove(Integer.valueOf(deletedFlags.size()-1));
			
		}
		
	}
	public void newLineEnd(){
		
		synchronized (lock) {
			
			List<Integer> pointList = pointLists.get(currentIndex);
			
			if (pointList==null) return;
			
			int iEnd = pointList.get(pointList.size()-2);
			int iEnd2 = pointList.get(pointList.size()-1);
			
			Path path = paths.get(paths.size()-1);
			// The curves stop at midpoints, so without this line the stroke would end halfway to
			// its last point.
			path.lineTo(iEnd, iEnd2);
			
		}
	
	}
	
	private void resetDeletedFlags(){
		if (deletedFlags==null){
			deletedFlags = new HashMap<Integer, Boolean>();
		}
		deletedFlags.clear();
		for(int i=0,to=paths.size();i<to;i++){
			deletedFlags.put(i, false);
		}
	}
	public boolean isDeletedPath(int index){
		// False when there are no flags or the index is past the last path.
		return !AssignChecker.isEmpty(deletedFlags) && paths.size()-1>=index && deletedFlags.get(index);
	}
	/**
	 * Marks every path that is not yet erased and whose 10 sampled points are within hitDistance
	 * of the eraser. Returns true while any path is still unerased and false once all are erased
	 * or none exist.
	 */
	public boolean updatePath(float level, PointF eraserPoint){
		
		for(int i=0,to=paths.size();i<to;i++){

			Path path = paths.get(i);
			if (deletedFlags.get(i)) continue;
			
			if (!this.hitDistance(level, eraserPoint, samplePoints(path, level))) continue;
			
			deletedFlags.put(i, true);
			
		}
		
		// check all finished
		for(int i=0,to=deletedFlags.size();i<to;i++){
			if (!deletedFlags.get(i)) return true;
		}
		return false;
		
	}
	
	
	public void undo(){
		if (canUndo()){
			synchronized (lock) {
				// Hides the last live stroke and rebuilds all paths from scratch; the event is
				// fired outside the lock.
				currentIndex--;
				rebuildPaths();
			}
			AnnotationEvent event = new AnnotationEvent();
			event.current = this;
			getPdf().getAnnotationService().fireAnnotationAppearenceChanged(event);
		}
	}
	public void redo(){
		if (canRedo()){
			synchronized (lock) {
				currentIndex++;
				rebuildPaths();
			}
			AnnotationEvent event = new AnnotationEvent();
			event.current = this;
			getPdf().getAnnotationService().fireAnnotationAppearenceChanged(event);
		}
	}
	public boolean canUndo(){
		boolean flag = false;
		synchronized (lock) {
			if (currentIndex>=0) flag = true;
		}
		return flag; 
	}
	public boolean canRedo(){
		boolean flag = false;
		synchronized (lock) {
			if (currentIndex<pointLists.size()-1) flag = true;
		}
		return flag; 
	}
	
	public List<List<Integer>> finalizeAppend(){
		synchronized (lock) {
			// Drops undone strokes and returns the live list itself, not a copy.
			for(int i=pointLists.size()-1;i>currentIndex;i--){
				pointLists.remove(i);
			}
			return pointLists;
		}
	}
	public boolean newLineLastPointEquals(float dx, float dy, float zoom){
		boolean flag = false;
		synchronized (lock) {
			List<Integer> currentPointList = pointLists.get(currentIndex);
			// Uses the same truncation as newLineAppend, so two touches within one zoomState unit
			// count as equal.
			int cx = (int)(dx/zoom*zoomState);
			int cy = (int)(dy/zoom*zoomState);
			
			int lastX = currentPointList.get(currentPointList.size()-2);
			int lastY = currentPointList.get(currentPointList.size()-1);
			
			if (cx==lastX && cy==lastY){
				flag = true;
			}
		}
		return flag;
	}
	
	public int newLinePointCount(){
		
		synchronized (lock) {
			return pointLists.get(currentIndex).size()/2;
			
		}
		
		
	}

	public void setAlpha(int value) {
		super.setAlpha(value);
		// The paint colour is the annotation colour with the new alpha applied.
		strokePaint.setColor(DrawUtil.applyAlpha(this.getArgb(), value));
	}
	public void setArgb(double argb, double[] pgPts){
		super.setArgb(argb, pgPts);
		strokePaint.setColor(this.getArgb());
	}
	
	
	public void setArgb(int argb){
		super.setArgb(argb);
		strokePaint.setColor(this.getArgb());
	}

	public boolean isBorderWidthUsable(){
		return true;
	}
	
	public void setBorderWidth(float borderWidth) {
		
		super.setBorderWidth(borderWidth);
		
		// A width of 2 with zoomState 100 becomes 200, which the draw scale brings back to 2 times
		// zoom.
		this.strokePaint.setStrokeWidth(this.getBorderWidth() * zoomState);
		
	}
	
	

	@Override
	public boolean isUseTopLayer() {
		return true;
	}

	@Override
	public boolean isScaleAdjustable() {
		return true;
	}

	@Override
	public boolean isPositionAdjustable() {
		return true;
	}

	
	
	@Override
	public RectF area(float zoom) {
		RectF rect = null;
		
		// Uses the annotation's page points when set; otherwise it joins the bounds of all paths,
		// scaled from zoomState to zoom.
		if (this.getPgPts()!=null){
			rect = super.area(zoom);
		}else{
			
			synchronized (lock) {
				for(Path path : paths){
					if (rect==null){
						rect = new RectF();
						path.computeBounds(rect, true);
						DrawUtil.scale(rect, zoom/zoomState);
						continue;
					}
					RectF rectI = new RectF();
					path.computeBounds(rectI, true);
					DrawUtil.scale(rectI, zoom/zoomState);
					rect.union(rectI);
				}
			}
			
		}
		
		if (rect==null) return rect;
		
		// Scale adjustments widen from left and top, and position adjustments are multiplied by
		// zoom.
		rect.right = rect.left+rect.width()*getScaleXAdj();
		rect.bottom = rect.top+rect.height()*getScaleYAdj();
		
		rect.offset(1f*this.getPositionXAdj()*zoom/1f, 1f*this.getPositionYAdj()*zoom/1f);
		
			
		return rect;
		
	}

	@Override
	public boolean hitTest(float zoom, float x, float y) {
		synchronized (lock) {
			// Tests each path's bounding box, not the stroke itself, with x and y in zoom units.
			RectF rect = new RectF();
			Iterator<Path> iterator = paths.iterator();
			while (iterator.hasNext()){
				iterator.next().computeBounds(rect, true);
				DrawUtil.scale(rect, zoom/zoomState);
				if (rect.contains(x, y)) return true;
			}
			return false;
		}
	}

	@Override
	public boolean isDelegatedDraw() {
		return false;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.FREEHAND;
	}

	@Override
	public void exportToXFDF(AnnotationService as, Element elmAnnot) {
		super.exportToXFDF(as, elmAnnot);
		
		Document doc = elmAnnot.getOwnerDocument();
		
		Element ee;
		
		// Removes any earlier inklist so repeated exports do not stack up.
		ee = XMLManager.getFirstChildElementByTagName(elmAnnot, "inklist");
		if (ee!=null){
			elmAnnot.removeChild(ee);
		}
		
		ee = doc.createElement("inklist");
		elmAnnot.appendChild(ee);
		
		List<double[]> pathList = this.pathList;
		
		// With no loaded page paths, each live stroke is converted back to page points through
		// pgPts at zoomState.
		if (AssignChecker.isEmpty(pathList) && AssignChecker.isAssigned(pointLists)){
			
			pathList = new ArrayList<double[]>();
			
			for(int i=0,to=pointLists.size();i<to;i++){
				List<Integer> pointList = pointLists.get(i);
				int[] devPt = new int[pointList.size()];
				for(int j=0;j<pointList.size();j++){
					devPt[j] = pointList.get(j);
				}
				double[] pgPt = getPdf().pgPts(getPage(), zoomState, devPt);
				pathList.add(pgPt);
			}
			
		}
		
		if (AssignChecker.isAssigned(pathList)){
			for(double[] pgPts : pathList){
				
				Element gesture = doc.createElement("gesture");
				StringBuffer strbuf = new StringBuffer();
				int np2 = pgPts.length / 2;
				for(int i=0;i<np2;i++){
					strbuf.append(pgPts[i*2] + "," + pgPts[i*2+1] + ";");
				}
				// Writes x,y pairs joined by semicolons, for example "1.0,2.0;3.0,4.0", with the
				// trailing semicolon removed.
				gesture.setTextContent(strbuf.toString().replaceAll(";$", ""));
				
				ee.appendChild(gesture);
				
				
			}
		}
		
	}

	public boolean isVisible() {
		boolean flag = super.isVisible();
		// A hidden quiz drag path is still drawn when DEBUGDRAW is on.
		if (!flag && LibConfiguration.DEBUGDRAW && this.isQuizDragPath()){
			flag = true;
		}
		return flag;
	}

	public int getPathCount() {
		if (AssignChecker.isEmpty(paths)){
			return 0;
		}else{
			return paths.size();
		}
	}

	public List<PointF> getPathPoints(float level) {
		
		List<PointF> points = new ArrayList<PointF>();
		
		for(int pi=0;pi<paths.size();pi++) {

			// Erased paths add no points.
			if (deletedFlags.get(pi)) continue;
			
			Path path = paths.get(pi);
			
			points.addAll(samplePoints(path, level));
			
		}
		
		return points;
		
	} 

	public float getZoomState() {
		return zoomState;
	}

	public List<double[]> getPathList() {
		return pathList;
	}

	public void setPathList(List<double[]> pathList) {
		synchronized (lock) {
			// Loading a new path list discards live strokes and undo history.
			this.pointLists = new ArrayList<List<Integer>>();
			currentIndex = -1;
			this.pathList = pathList;
			this.paths = AssignChecker.isAssigned(pathList)? buildPaths(pathList) : new ArrayList<Path>(); 
			resetDeletedFlags();
		}
	}


	private boolean quizDragPath;

	public boolean isQuizDragPath(){
		return quizDragPath;
	}

	public void setQuizDragPath(boolean quizDragPath){
		this.quizDragPath = quizDragPath;
	}
}
