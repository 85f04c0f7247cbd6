package com.melvalia.inputmethod.keyboard.theme.old;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewConfiguration;

import com.melvalia.inputmethod.settings.AppConfig;
import com.hitap.inputmethod.R;

/**
 * Crop overlay drawn over an image view. cropRect (image space) is the stored state; viewRect is
 * derived from it through matrix and is resynced after every resize and by updateViewRect.
 */
public class HighlightView {
    View view;
	
	// The current crop rectangle in view space.
    Rect viewRect;
    
    // The bounding rectangle of the current crop rectangle in image space.
    RectF cropRect;

    // The matrix used to transform image space coordinates to screen
    // space coordinates.
    Matrix matrix;

    // The matrix used to transform screen space coordinates to image
    // space coordinates.
    Matrix inverseMatrix;
    
    // Flags set by the owner
    private int flags;

    // The bounding rectangle of the bitmap in image space
    private RectF imageBounds;
	
	private float aspectRatio;
	
	// The modes of operation available for resizing the crop rectangle
    enum ModifyMode { None, Move, Grow };
    
	// The current mode of operation
    private ModifyMode modifyMode = ModifyMode.None;
    
    // If set, the crop rectangle maintains a fixed aspect ratio
    private boolean maintainAspectRatio = false;
    
    // Circle crop flag; when set, a fixed aspect ratio is also enforced
    private boolean cropCircle = false;
    
    // Paint used to dim the region outside the crop rectangle
    private final Paint dimPaint = new Paint();
    
    // Semi-transparent black paint
    private final Paint outlinePaint = new Paint();
    
    // Paint used to draw the border of the crop rectangle
    private final Paint borderPaint = new Paint();
    
    private final Paint fillPaint = new Paint();
    
    // If set, the crop rectangle is currently hidden
    boolean hidden;
	
	Drawable cropIcon;
	Bitmap iconBitmap;
	
    // If set, the resize icon is drawn at the bottom-right corner
    boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    
    // Draws the current crop rectangle
    protected void draw(Canvas canvas) {
        if (hidden) {
            return;
        }
        // The clip is scoped by save/restore so that only the dimming is clipped and the border
        // drawn afterwards is not.
        canvas.save();
        Path path = new Path();
       
            RectF r = new RectF(imageToView(imageBounds));
            
            path.addRect(new RectF(viewRect), Path.Direction.CW);
            borderPaint.setColor(0x88FFFFFF);
            // DIFFERENCE removes the crop rectangle from the clip, so the dim paint covers the
            // image bounds everywhere except inside the crop.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(r, dimPaint);
        

        canvas.restore();

        canvas.drawPath(path, borderPaint);

        if (isActive()) {
        	drawIcon(canvas, viewRect.centerX(), viewRect.centerY(), 
        			viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
        }
    }
    
    // Sets the current mode of operation and repaints on change
    public void setModifyMode(ModifyMode mode) {
        // Repaints only on an actual change.
        if (mode != modifyMode) {
            modifyMode = mode;
            view.invalidate();
        }
    }
    
    private void drawIcon(Canvas canvas, int centerX, int centerY, int left,
			int top, int right, int bottom) {
    	
    	// Offsets by half the drawable's intrinsic size so the icon is centred on the bottom-right
    	// corner.
    	canvas.drawBitmap(iconBitmap, right - cropIcon.getIntrinsicWidth()/2, 
    			bottom - cropIcon.getIntrinsicHeight()/2, null);
					
	}

	// Determines which edges should be dragged based on x,y coordinates.
    // This method may return more than one edge. Testing for 'not None'
    // does not suffice.
    // Result bits: 1 always set, 2 left, 4 right, 8 top, 16 bottom;
    // 32 alone means the whole rectangle is moved.
    public int getHandleAt(float x, float y) {
        
        // Rectangle in screen space
        Rect r = computeViewRect();

        // Touch tolerance is twice the platform edge slop, in view pixels.
        final float m = ViewConfiguration.get(view.getContext()).getScaledEdgeSlop() * 2;
        int retval;

        final boolean verticalCheck = (y >= r.top - m) && (y < r.bottom + m);
        final boolean horizCheck = (x >= r.left - m) && (x < r.right + m);
        
        // The edge tests are separate ifs, so a corner sets two bits, e.g. top-left is 1|2|8 = 11.
        if ((Math.abs(r.left - x) < m) && verticalCheck
        		&& Math.abs(r.left - x) <= Math.abs(r.right - x)) {
        	retval = 3;
        } else {
            retval = 1;
        } if ((Math.abs(r.right - x) < m) && verticalCheck
        		&& Math.abs(r.right - x) < Math.abs(r.left - x)) {
        	retval |= 4;
        } if ((Math.abs(r.top - y) < m) && horizCheck
        		&& Math.abs(r.top - y) <= Math.abs(r.bottom - y)) {
        	retval |= 8;
        } if ((Math.abs(r.bottom - y) < m) && horizCheck
        		&& Math.abs(r.bottom - y) < Math.abs(r.top - y)) {
        	retval |= 16;
        } 
        
        // A move is chosen only when no edge was hit and the point is inside. A point outside
        // everything returns 1, which dragHandle ignores.
        if(retval == 1 && r.contains((int)x, (int)y))
        	retval = 32;
        
        return retval;
    }
    
    void dragHandle(int handle, float dx, float dy) {
    	
    	// Convert to view space coordinates
        @SuppressWarnings("unused")
		Rect viewRect = computeViewRect();
        
        
        if (handle == 1) {
            return;
        }
        
        if(handle == 32){
        	moveCropRect(dx, dy);
        	return;
        }
        
        // Left and top deltas are negated, so a positive delta always means growing. Example:
        // handle 11 dragged by (-10, -5) gives (10, 5). Masks 6 and 0x18 drop the axis that has no
        // dragged edge.
        resizeCropRect(handle, ((handle & 2) != 0 ? -1 : 1) * 
        				((handle & 6) == 0 ? 0 : dx),
        				((handle & 8) != 0 ? -1 : 1) *
    					((handle & 0x18) == 0 ? 0 : dy));
    }

    /**
     * Moves the rectangle by a rounded delta, so a delta under half a pixel does nothing.
     */
    void moveCropRect(float dx, float dy) {
    	
    	RectF imageRect = imageToView(imageBounds);
    	Rect imageRectInt = new Rect(Math.round(imageRect.left), Math.round(imageRect.top), 
    			Math.round(imageRect.right), Math.round(imageRect.bottom));
    	
		// Start with the current rectangle in view space
        viewRect.offset(Math.round(dx), Math.round(dy));
        
        // Keep the cropping region inside of the image
        viewRect.offset(
        		Math.max(0, imageRectInt.left - viewRect.left), 
        		Math.max(0, imageRectInt.top - viewRect.top));
        
        // Applied after the left/top push, so when the crop is larger than the image it ends
        // aligned to the right and bottom edges.
        viewRect.offset(
        		Math.min(0, imageRectInt.right - viewRect.right), 
        		Math.min(0, imageRectInt.bottom - viewRect.bottom));
           
        // Update the crop rectangle in image space
        cropRect = viewToImage(viewRect);
        
        // Invalidate the view to cause it to repaint
        view.invalidate();
    }
    
    /**
     * dx and dy are growth amounts. Negative values shrink the rectangle.
     */
    void resizeCropRect(int handle, float dx, float dy) {
    	
    	RectF imageRect = imageToView(imageBounds);
    	
    	final float edge = ViewConfiguration.get(view.getContext()).getScaledEdgeSlop();
        // With a locked ratio the non-zero delta drives the other one, and dx takes precedence.
        if (maintainAspectRatio) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }

        // Don't let the cropRect go too small.
        final float minSide = 80;

		// Start with the current rectangle in view space
        RectF r = new RectF(viewRect);

        // handle bits: 2 left, 4 right, 8 top, 16 bottom (bit 1 always set)
        switch (handle) {
        	// Cases that move the left and/or top edge: 3 left, 9 top, 11 top-left.
        	case 3:
        	case 9:
        	case 11:{
        		// Growth is clipped to the distance left to the image edge. A remaining distance
        		// of 1 px or less (or NaN) becomes 0. The other axis is then re-derived when the
        		// ratio is locked.
        		if (dx > 0F && r.left - dx < imageRect.left) {
        			dx = r.left - imageRect.left;
        			if(!(dx > 1F)) dx = 0F;
        			
        			if (maintainAspectRatio) {
                        dy = dx / aspectRatio;
                    }
                }
        		if (dy > 0F && r.top - dy < imageRect.top) {
        			dy = r.top - imageRect.top;
        			if(!(dy > 1F)) dy = 0F;
        			
        			if (maintainAspectRatio) {
        				dx = dy * aspectRatio;
        			}
        		}
                
                // Shrinking stops at minSide. Example: left 200, right 300, dx -50 gives left =
                // min(250, 220) = 220.
                r.set(Math.min(r.left - dx, r.right - minSide),
                      Math.min(r.top - dy, r.bottom - minSide),
                      r.right, 
                      r.bottom);
                break;
        	}
        	        	
            // Top-right corner (1|4|8).
            case 13:{
            	if (dx > 0F && r.right + dx > imageRect.right) {
        			dx = imageRect.right - r.right;
        			if(!(dx > 1F)) dx = 0F;
        			
        			if (maintainAspectRatio) {
                        dy = dx / aspectRatio;
                    }
                }
        		if (dy > 0F && r.top - dy < imageRect.top) {
        			dy = r.top - imageRect.top;
        			if(!(dy > 1F)) dy = 0F;
        			
        			if (maintainAspectRatio) {
        				dx = dy * aspectRatio;
        			}
        		}
            	r.set(r.left, 
            			Math.min(r.top - dy, r.bottom - minSide), 
                		Math.max(r.right + dx, r.left + minSide), 
                		r.bottom);
            	break;
            }
            
            // Bottom-left corner (1|2|16).
            case 19:{
            	if (dx > 0F && r.left - dx < imageRect.left) {
            		dx = r.left - imageRect.left;
        			if(!(dx > 1F)) dx = 0F;
        			
        			if (maintainAspectRatio) {
                        dy = dx / aspectRatio;
                    }
                }
        		if (dy > 0F && r.bottom + dy > imageRect.bottom) {
        			dy = imageRect.bottom - r.bottom;
        			if(!(dy > 1F)) dy = 0F;
        			
        			if (maintainAspectRatio) {
        				dx = dy * aspectRatio;
        			}
        		}
            	r.set(Math.min(r.left - dx, r.right - minSide), 
            			r.top, 
            			r.right, 
            			Math.max(r.bottom + dy, r.top + minSide));
            	break;
            }
            
            // Cases that move the right and/or bottom edge: 5 right, 17 bottom, 21 bottom-right.
            case 5:
            case 17:
            case 21:{
            	if (dx > 0F && r.right + dx > imageRect.right) {
            		dx = imageRect.right - r.right;
        			if(!(dx > 1F)) dx = 0F;
        			
        			if (maintainAspectRatio) {
                        dy = dx / aspectRatio;
                    }
                }
        		if (dy > 0F && r.bottom + dy > imageRect.bottom) {
        			dy = imageRect.bottom - r.bottom;
        			if(!(dy > 1F)) dy = 0F;
        			
        			if (maintainAspectRatio) {
        				dx = dy * aspectRatio;
        			}
        		}
        		
            	r.set(r.left, r.top, 
            			Math.max(r.right + dx, r.left + minSide), 
            			Math.max(r.bottom + dy, r.top + minSide));
            	break;
            }
        }

        // Grow the rectangle back if it became narrower than the minimum
        final float minWidth = 40;
        // Only handles that move a horizontal edge are listed. Half the shortfall is added on the
        // dragged side, e.g. width 30 becomes 35.
        if (r.width() < minWidth) {
            switch (handle) {
            	case 3:
            	case 11:
            	case 19:{
            		r.set(r.left - (minWidth - r.width()) / 2, 
                            r.top, 
                            r.right, 
                            r.bottom);
                    break;
            	}
            	case 5:
            	case 13:
            	case 21:{
            		r.set(r.left, 
                            r.top, 
                            r.right + (minWidth - r.width()) / 2, 
                            r.bottom);
                    break;
            	}
            }
            
        }
        // With a locked ratio the minimum height follows the ratio.
        float minHeight = minWidth;
        if (maintainAspectRatio) {
            minHeight = minWidth / aspectRatio;
        }
        if (r.height() < minHeight) {
        	 switch (handle) {
        	 	case 9:
        	 	case 11:
        	 	case 13:{
             	    r.set(r.left, 
             	    		r.top - (minHeight - r.height()) / 2,
             	    		r.right,
             	    		r.bottom);
             	    break;
        	 	}
             	case 17:
             	case 19:
                case 21: {
             	    r.set(r.left, 
             	    		r.top, 
             	    		r.right, 
             	    		r.bottom + (minHeight - r.height()) / 2);
             	    break;
                }
            }
        }

        // Make sure the crop rect stays within the image bounds
        if (r.left < imageRect.left 
        		|| r.left - imageRect.left < edge && dx > 0F) {
            r.set(imageRect.left, r.top, r.right, r.bottom);
        }
        if (r.right > imageRect.right 
        		|| r.right > imageRect.right - edge && dx > 0F) {
            r.set(r.left, r.top, 
            		imageRect.right, 
            		r.bottom);
        }
        if (r.top < imageRect.top 
        		|| r.top - imageRect.top < edge && dy > 0F) {
            r.set(r.left, 
            		imageRect.top, 
            		r.right, 
            		r.bottom);
        }
        if (r.bottom > imageRect.bottom 
        		|| r.bottom > imageRect.bottom - edge && dy > 0F) {
            r.set(r.left, r.top, 
            		r.right, 
            		imageRect.bottom);
        }

        // Update the crop rectangle in image space
        cropRect = viewToImage(
        		new Rect(Math.round(r.left), Math.round(r.top), 
        				Math.round(r.right), Math.round(r.bottom)));
        viewRect = computeViewRect();
        
        // Invalidate the view to cause it to repaint
        view.invalidate();
        
    }
	
    // Returns the current crop rectangle in image coordinates
    public Rect getCropRect() {
        // Returns a rounded copy, so callers cannot alter the internal float rectangle.
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
    }
    
    private Rect computeViewRect() {
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }
        
    // Converts a rectangle in image space to view space
    private RectF imageToView(RectF rect) {
        RectF r = new RectF(rect);
        matrix.mapRect(r);
        return r;
    }
    
    // Converts a rectangle in view space to image space
    private RectF viewToImage(Rect rect) {
        RectF r = new RectF(rect);

        // The inverse is computed on first use and cached. If the matrix cannot be inverted, the
        // rectangle comes back unmapped in view coordinates.
        if (inverseMatrix == null) {
            inverseMatrix = new Matrix();
            if (matrix.invert(inverseMatrix)) {
                inverseMatrix.mapRect(r);
            }
        } else {
            inverseMatrix.mapRect(r);
        }

        return r;
    }
    
    /**
     * Recomputes viewRect from cropRect and matrix.
     */
    public void updateViewRect(){
    	viewRect = computeViewRect();
    }
    
    public HighlightView(View ctx) {
        view = ctx;
        cropIcon = view.getResources().getDrawable(R.drawable.crop_icon);
        iconBitmap = AppConfig.toBitmap(cropIcon);
    }
    
    // Sets the bitmap that we're going to draw. This will figure out
    // the content rect for the bitmap within the ImageView
    public void initialize(Matrix m, Rect r, RectF currentRect, boolean circle, boolean maintainAspectRatio) {
        // A circle crop always forces a fixed aspect ratio.
        maintainAspectRatio = circle || maintainAspectRatio;
        // The matrix is copied, so later changes to m do not move the overlay.
        matrix = new Matrix(m);
        // Held by reference until the first move or resize replaces cropRect with a new object.
        this.cropRect = currentRect;
        imageBounds = new RectF(r);
        this.maintainAspectRatio = maintainAspectRatio;
        cropCircle = circle;
        aspectRatio = 1.2930232F;
        // Must come after matrix and cropRect are set.
        viewRect = computeViewRect();

        dimPaint.setARGB(128, 0, 0, 0);
        outlinePaint.setARGB(128, 0, 0, 0);
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        
        modifyMode = ModifyMode.None;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    } 
}
