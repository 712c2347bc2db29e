package th.go.rd.wht.rdform.svs.bean;

public class WhtFormMapper {
    public static WhtForm setWhtForm(Pnd1MasBean mas, String pndType, String refRegNo) { throw new UnsupportedOperationException("TODO"); }
    public static WhtForm setWhtForm(Pnd1AMasBean mas, String pndType, String refRegNo) { throw new UnsupportedOperationException("TODO"); }
    public static WhtForm setWhtForm(Pnd1ASMasBean mas, String pndType, String refRegNo) { throw new UnsupportedOperationException("TODO"); }
    public static WhtForm setWhtForm(Pnd2MasBean mas, String pndType, String refRegNo) { throw new UnsupportedOperationException("TODO"); }
    public static WhtForm setWhtForm(Pnd2AMasBean mas, String pndType, String refRegNo) { throw new UnsupportedOperationException("TODO"); }
    public static WhtForm setWhtForm(Pnd3MasBean mas, String pndType, String refRegNo) { throw new UnsupportedOperationException("TODO"); }
    public static WhtForm setWhtForm(Pnd53MasBean mas, String pndType, String refRegNo) { throw new UnsupportedOperationException("TODO"); }
    public static WhtForm setWhtForm(Db01MasBean mas, String pndType, String refRegNo) { throw new UnsupportedOperationException("TODO"); }
}
