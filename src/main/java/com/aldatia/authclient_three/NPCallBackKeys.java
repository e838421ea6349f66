/*
 * Names the integer result codes for sign-in, binding, account switch, transfer and quest events,
 * and gives each constant a fixed code. getValue turns a constant into its code, and valueOf(int)
 * turns a code back into its constant. Negative codes cover errors, denied permissions, network
 * failure and dialog closes.
 */
package com.aldatia.authclient_three;

public enum NPCallBackKeys {
	PermissionsDenied                (-2),
    SignInError                      (-1),
    GooglePlaySignOutSuccess         (0),
    NPSignInSuccess                  (1),
    NotSigned                        (2),
    SuccessfullyCompletedQuest       (3),
    QuestReturnJson                  (4),
    GooglePlaySignInSuccess          (10),
    Bind                             (22),
    Unbind                           (23),
    BindindSuccess                   (24),
    SwitchAccountSuccess             (25),
	AccountTransferSuccess           (35),
	InformalLoginSuccess             (45),
    BindingError                     (-21),
    SwitchAccountError               (-25),
    SwitchBindDialogClose            (-26),
    AccountTransferDialogClose       (-35),
    NetworkError                     (-500);

    /**
     * The constant's fixed code; some pairs mirror each other in sign, such as 25 and -25 for
     * switch success and switch error.
     */
    private int value;
    NPCallBackKeys(int nPCallBackKey){
		this.value = nPCallBackKey;
	}
    public int getValue(){
    	return value;
    }
    /**
     * Overloads the built-in valueOf(String) by parameter type. Each listed code maps to exactly
     * one constant, and an unlisted code such as 5 returns null, so callers must check the result.
     * A new constant needs a matching case here, or its code will map to null.
     */
    public static NPCallBackKeys valueOf(int nPCallBackKey) {
        switch (nPCallBackKey) {
            case -2:
            	return PermissionsDenied;
            case -1:
                return SignInError;
            case 0:
                return GooglePlaySignOutSuccess;
            case 1:
                return NPSignInSuccess;
            case 2:
                return NotSigned;
            case 3:
                return SuccessfullyCompletedQuest;
            case 4:
                return QuestReturnJson;
            case 10:
                return GooglePlaySignInSuccess;
            case 22:
                return Bind;
            case 23:
                return Unbind;
            case 24:
                return BindindSuccess;
            case 25:
                return SwitchAccountSuccess;
            case 35:
                return AccountTransferSuccess;
            case 45:
                return InformalLoginSuccess;
            case -21:
                return BindingError;
            case -25:
                return SwitchAccountError;
            case -26:
                return SwitchBindDialogClose;
            case -35:
            	return AccountTransferDialogClose;
            case -500:
                return NetworkError;
            default:
                return null;
        }
    }

}
