package co.belmerel.belmerel.model.adapters;

/**
 * Declared by the conversation screen, which lists its messages through ConversationAdapter.
 */
public class SeparatedListAdapter {
}
