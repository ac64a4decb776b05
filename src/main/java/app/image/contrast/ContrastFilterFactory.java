/*
 * Builds ContrastControl objects tied to an ImageView. Each create method wraps the view in a
 * target that holds it only through a WeakReference, then hands that target to a primary or
 * secondary adjuster, whose constructor applies the first filter at once. A single shared factory
 * is reached through getInstance.
 */
package app.image.contrast;

import android.graphics.ColorFilter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ContrastFilterFactory
{
    private static class ViewFilterTarget implements ColorFilterTarget
    {
        private WeakReference<ImageView> view;



        public ViewFilterTarget(ImageView view){
            this.view = new WeakReference<>(view);
        }



        @Override
        public void setColorFilter(ColorFilter colorFilter)
        {
            // Once the view has been garbage-collected, get() returns null and the filter is
            // silently dropped.
            if(view != null && view.get() != null) {
                view.get().setColorFilter(colorFilter);
            }
        }
    }



    private static ContrastFilterFactory instance;



    /**
     * Private constructor for singleton law
     */
    private ContrastFilterFactory(){}

    /**
     * Singleton getter
     * @return ContrastFilterFactory
     */
    public static ContrastFilterFactory getInstance()
    {
        if(instance == null)
        {
            instance = new ContrastFilterFactory();
        }
        return instance;
    }



    public ContrastControl createPrimaryAdjuster(ImageView view)
    {
        ViewFilterTarget target = new ViewFilterTarget(view);
        return new PrimaryContrastAdjuster(target);
    }

    public ContrastControl createSecondaryAdjuster(ImageView view)
    {
        ViewFilterTarget target = new ViewFilterTarget(view);
        return new SecondaryContrastAdjuster(target);
    }



}
