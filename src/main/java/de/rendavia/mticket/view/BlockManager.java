package de.rendavia.mticket.view;

import android.view.ViewGroup;

import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the blocks of a form into a container view and keeps them, so a FieldHandler can be made
 * over them.
 */
public final class BlockManager {
    private final TickeosBaseFragment fragment;
    private final ViewGroup container;
    private final boolean disabled;
    private final List<Block> blocks = new ArrayList<>();

    public BlockManager(TickeosBaseFragment fragment, ViewGroup container, boolean disabled) {
        this.fragment = fragment;
        this.container = container;
        this.disabled = disabled;
    }

    /** Replaces the container's blocks with one block per model. */
    public void setBlocks(List<CustomerCredit> models) {
        container.removeAllViews();
        blocks.clear();
        if (models != null) {
            for (CustomerCredit model : models) {
                Block block = new Block(container.getContext(), model, fragment, disabled);
                blocks.add(block);
                container.addView(block);
            }
        }
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    /** Enables or disables the input of every field, e.g. while a request runs. */
    public void setEnabled(boolean enabled) {
        for (Block block : blocks) {
            for (LayoutFieldView field : block.getFields()) {
                if (field.getViewType() != null) {
                    field.getViewType().setEnabled(enabled);
                }
            }
        }
    }
}
