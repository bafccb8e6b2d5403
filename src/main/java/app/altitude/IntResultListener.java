package app.altitude;

//다이얼로그로부터 데이터를 커뮤니케이션 하기위하여 받는 인터페이스 만들고
public interface IntResultListener{
	public void onReturnValue(int value);
}
