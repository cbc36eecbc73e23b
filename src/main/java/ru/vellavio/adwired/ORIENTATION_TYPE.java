/*
 * Maps screen orientations to fixed integer codes 0 to 4 and back: toInt returns the code given to
 * each constant, and fromInt reverses that mapping.
 */
package ru.vellavio.adwired;

enum ORIENTATION_TYPE {

    INVALID(0),
    PORTRAIT(1),
    LANDSCAPE(2),
    REVERSE_PORTRAIT(3),
    REVERSE_LANDSCAPE(4);
    private final int m_Type;

     private ORIENTATION_TYPE(int type){
        m_Type = type;
    }

     public int toInt(){
        return m_Type;
    }

    public static ORIENTATION_TYPE fromInt(int type){

        switch (type){

            case 0:
                return INVALID;
            case 1:
                return PORTRAIT;
            case 2:
                return LANDSCAPE;
            case 3:
                return REVERSE_PORTRAIT;
            case 4:
                return REVERSE_LANDSCAPE;
            // Any code outside 0 to 4 falls back to INVALID rather than throwing.
            default:
                return INVALID;
        }
    }
}
