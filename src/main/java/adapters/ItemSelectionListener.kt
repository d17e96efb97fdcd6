package adapters

/** An adapter whose rows report what is selected in them. */
interface ItemSelectionListener
