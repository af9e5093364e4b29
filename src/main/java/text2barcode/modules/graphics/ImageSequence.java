/*
 * Base for paged image sources: subclasses report a page count and render one page by index. This
 * class walks the pages as an Enumeration with its own cursor, or renders every page into a list.
 */
package text2barcode.modules.graphics;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class ImageSequence implements Enumeration<BufferedImage>, Closeable {

    /**
     * Only nextElement moves this cursor; list() reads every page without touching it.
     */
    private int currentIndex;

    @Override
    public boolean hasMoreElements() {
        return currentIndex < getPageCount();
    }

    @Override
    public BufferedImage nextElement() {
        try {
            BufferedImage r = getImage(currentIndex);
            // The cursor advances only after a page renders, so a failed page is tried again on
            // the next call.
            currentIndex++;
            return r;
        } catch (Exception e) {
            // Enumeration.nextElement cannot throw checked exceptions, so IOException is rethrown
            // unchecked.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public abstract int getPageCount();

    public abstract BufferedImage getImage(int pageIndex) throws IOException;

    public List<BufferedImage> list() throws IOException {
        List<BufferedImage> r = new ArrayList<BufferedImage>();
        for (int i = 0; i < getPageCount(); i++) {
            r.add(getImage(i));
        }
        return r;
    }
}
