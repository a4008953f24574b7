/*
 * Lets one provider stand for a group. It starts alone, and the first added provider turns it into
 * a list holding itself at index 0, followed by each added provider in order.
 */
package beldetia.marvin.modelling.mm.mmff94;

import java.util.Vector;

public abstract class MultipleFFComponentProvider implements FFComponentProvider {
    
    private boolean isMultiple = false;
    private Vector<FFComponentProvider> providers = null;
    
    public MultipleFFComponentProvider() {
    }

    public boolean isMultipleFFComponentProvider() {
        return this.isMultiple;
    }

    public void addFFComponentProvider(FFComponentProvider provider) {
        // The list exists only after this first call, so size and getFFComponentProvider need an
        // earlier add.
        if (!this.isMultiple) {
            this.providers = new Vector<FFComponentProvider>();
            this.providers.add(this);
            this.isMultiple = true;
        }
        this.providers.add(provider);
    }

    public FFComponentProvider getFFComponentProvider(int index) {
        return this.providers.get(index);
    }
    
    public int size() {
        return this.providers.size();
    }
    
}
