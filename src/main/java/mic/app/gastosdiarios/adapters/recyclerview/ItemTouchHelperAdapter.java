package mic.app.gastosdiarios.adapters.recyclerview;

/**
 * Callbacks an ItemTouchHelper.Callback forwards to the adapter it serves.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called for each step of a drag, when the item at fromPosition passes the one at toPosition.
     * @return true if the adapter moved the item
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when an item was swiped away.
     * @param direction the raw ItemTouchHelper direction flag (START = 16, END = 32)
     */
    void onItemSwiped(int position, int direction);
}
