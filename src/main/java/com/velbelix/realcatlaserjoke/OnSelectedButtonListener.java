package com.velbelix.realcatlaserjoke;

/**
 * Fragments cast getActivity() to this, so every host activity must implement it.
 */
public interface OnSelectedButtonListener {

    void onStartFragmentSelected(int buttonIndex);

    /** Фрагмент выбора режима. */
    void onSelectedFragment(int buttonIndex, int mode);

    /** Управление игровым экраном. */
    void onGameFragment(int buttonIndex);

    /** Управление диалоговым экраном. */
    void onDialogSelected(int buttonIndex);

    /** Управление диалог рейтинга. */
    void onDialogRatingSelected(int buttonIndex);

    /** Передаёт имя текущего фрагмента. */
    void onAnalytics(String page);
}
