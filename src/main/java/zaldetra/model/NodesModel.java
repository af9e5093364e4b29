/*
 * Exposes a PdfTemplate's cut and image lists as two Swing list models that read and write the
 * template's own lists, so the template remains the only store of the nodes. The node-level
 * methods dispatch on whether a PDNodeView is a PdfCut or a PdfImg and forward to the matching
 * model; other node types are ignored. Listeners registered here are attached to both models.
 * setTemplate swaps the backing template and notifies them. BaseListModel wraps whatever list
 * delegate() supplies and fires Swing list events for the changes it makes.
 */
package zaldetra.model;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataListener;

import zaldetra.components.PDNodeView;

public class NodesModel {

    /**
     * Starts as a fresh template. Both models call template() on every access, so replacing the
     * template retargets them without recreating the models.
     */
    private PdfTemplate template = new PdfTemplate();
    public BaseListModel<PdfCut> cuts = new BaseListModel<PdfCut>() {
        @Override
        protected List<PdfCut> delegate() {
            // Returns the template's live list, not a snapshot, so edits through the model change
            // the template.
            return template().cuts;
        }
    };
    public BaseListModel<PdfImg> images = new BaseListModel<PdfImg>() {
        @Override
        protected List<PdfImg> delegate() {
            return template().images;
        }
    };

    /**
     * One listener receives events from both models; the event source, which is the model itself,
     * tells them apart.
     */
    public void addListDataListener(ListDataListener layersListener) {
        cuts.addListDataListener(layersListener);
        images.addListDataListener(layersListener);
    }

    public void removeListDataListener(ListDataListener listDataListener) {
        cuts.removeListDataListener(listDataListener);
        images.removeListDataListener(listDataListener);
    }

    public void fireContentsChanged() {
        cuts.fireContentsChanged();
        images.fireContentsChanged();
    }

    public void fireContentsChanged(PDNodeView node) {
        if (node instanceof PdfCut) {
            cuts.fireContentsChanged((PdfCut) node);
        } else if (node instanceof PdfImg) {
            images.fireContentsChanged((PdfImg) node);
        }
    }

    public void addNode(PDNodeView node) {
        if (node instanceof PdfCut) {
            cuts.add((PdfCut) node);
        } else if (node instanceof PdfImg) {
            images.add((PdfImg) node);
        }
    }

    public void removeNode(PDNodeView node) {
        if (node instanceof PdfCut) {
            cuts.removeElement((PdfCut) node);
        } else if (node instanceof PdfImg) {
            images.removeElement((PdfImg) node);
        }
    }

    public void setTemplate(PdfTemplate template) {
        this.template = template;
        // Each model reports a change from 0 to its last index. If the new template has no cuts,
        // the cuts model fires nothing, even if the old template had some.
        fireContentsChanged();
    }

    public PdfTemplate template() {
        return this.template;
    }

    //<editor-fold defaultstate="collapsed" desc="AbstractListModel Class">
    public static abstract class BaseListModel<T> extends AbstractListModel<T> {

        /**
         * Called on every access and must not return null, since each method dereferences the
         * result directly.
         */
        protected abstract List<T> delegate();

        @Override
        public int getSize() {
            return this.delegate().size();
        }

        @Override
        public T getElementAt(int index) {
            return delegate().get(index);
        }

        public void set(int index, T element) {
            this.delegate().set(index, element);
            this.fireContentsChanged(this, index, index);
        }

        public void add(T element) {
            // The index is taken before the add so the event names the new last position: on a
            // list of 3, the element lands at index 3 and the event reports 3..3.
            int index = delegate().size();
            this.delegate().add(element);
            this.fireIntervalAdded(this, index, index);
        }

        public void remove(int index) {
            // Out-of-range indexes, including -1 from a failed lookup, are ignored and fire no
            // event.
            if (index > -1 && index < this.size()) {
                this.delegate().remove(index);
                this.fireIntervalRemoved(this, index, index);
            }
        }

        public void remove(int[] indexs) {
            // remove from the highest index down so earlier removals don't shift later ones
            int[] sorted = indexs.clone();
            Arrays.sort(sorted);
            for (int i = sorted.length - 1; i >= 0; i--) {
                remove(sorted[i]);
            }
        }

        public void removeAll() {
            // The last index is captured before clearing, because the event must describe the
            // removed range; an already empty list fires nothing.
            int index = this.delegate().size() - 1;
            this.delegate().clear();
            if (index >= 0) {
                this.fireIntervalRemoved(this, 0, index);
            }
        }

        public void removeElement(T element) {
            int i = this.indexOf(element);
            if (i != -1) {
                this.remove(i);
            }
        }

        public boolean isEmpty() {
            return this.delegate().isEmpty();
        }

        public int size() {
            return this.getSize();
        }

        public T get(int index) {
            return this.getElementAt(index);
        }

        public int indexOf(T element) {
            return this.delegate().indexOf(element);
        }

        /**
         * Appends to the given list and keeps whatever entries it already had.
         */
        public void copyInto(List<T> list) {
            list.addAll(delegate());
        }

        /**
         * Reports the range from 0 up to the element's index, so listeners refresh every row up to
         * it. An element at index 2 yields a change event for 0..2, and an element not in the list
         * fires nothing.
         */
        public void fireContentsChanged(T element) {
            int index = indexOf(element);
            if (index >= 0) {
                this.fireContentsChanged(this, 0, index);
            }
        }

        public void fireContentsChanged(int index) {
            if (index >= 0) {
                this.fireContentsChanged(this, 0, index);
            }
        }

        public void fireContentsChanged() {
            // Covers the whole list: with 4 elements this fires 0..3, and with none the index is
            // -1 and nothing fires.
            this.fireContentsChanged(delegate().size() - 1);
        }
    }   //</editor-fold>

}
