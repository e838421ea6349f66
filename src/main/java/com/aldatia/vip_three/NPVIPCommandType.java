package com.aldatia.vip_three;

public enum NPVIPCommandType {
    /**
     * Literals with a leading zero are octal; they stay at 0 to 7 only because each digit is below
     * 8, so 010 would mean 8.
     */
    VIPMemberQualifications(000),      // VIP  會員資格
    GameToolsGameBindVIP(001),      // VIP GameToolsGameBind
    CheckBinded(002),      // VIP CheckBinded
    CheckVerifyCode(003),      // VIP CheckVerifyCode
    BindPhoneAccount(004),      // VIP BindPhoneAccount
    FianlCheckBinded(005),      // VIP FianlCheckBinded
    CommunicationBIND(006),      // VIP CommunicationBIND
    GoldVIPQualifications(007);      // VIP Gold 會員資格

    private final int AuthTypevalue;
    private NPVIPCommandType(int value)
    {
        this.AuthTypevalue = value;
    }
    public int getIntValue()
    {
        return  this.AuthTypevalue;
    }
}
