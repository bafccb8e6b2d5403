package cyd.altitude.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import app.altitude.R;

/**
 * Three-page help screen: a swipe or tap anywhere on the pager or progress image turns the page,
 * wrapping from the last page to the first and back.
 */
public class helpActivity extends Activity{
	
	/**
	 * Index of the page shown, 0 to HELP_PAGE_COUNT-1; it must stay in step with the flipper, so
	 * every page turn goes through MoveNextView or MovePreviousView.
	 */
	private int help_Progress = 0;
	
	private ImageView helpProgressImageView;
	private ViewFlipper m_viewFlipper;
	
	// 터치이벤트 시 이전 좌표를 저장하기 위한 변수
	private int m_nPreTouchPosX = 0;
	// ViewFlipper 내에 들어가는 childView의 수(ViewFilpper에는 이미지 혹은 레이아웃이 들어갈 수 있습니다.)
	private final int HELP_PAGE_COUNT = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altitude_activity_help);
		
		ImageView x = (ImageView) findViewById(R.id.x);
		x.setOnClickListener(new View.OnClickListener() {

		    public void onClick(View v) {
		    	finish();
		    }
		});
		
		
		helpProgressImageView = (ImageView) findViewById(R.id.helpProgress);
		
		helpProgressImageView.setOnTouchListener(MyTouchListener);
		m_viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		
		m_viewFlipper.setOnTouchListener(MyTouchListener);
		
	}
	
	View.OnTouchListener MyTouchListener = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			// 1. 터치이벤트가 발생하면
			// 2. 이전 좌표를 저장하기 위한 변수이다.
			// ACTION_DOWN은 사용자 손가락이 스크린에 닿을때 발생하는 이벤트이다.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{   
				// 손가락이 스크린에 닿을때 터치된 X좌표 값을 얻는다.
				m_nPreTouchPosX = (int) event.getX();
			} 
			// 사용자 손가락이 스크린에서 떨어질때 발생하는 이벤트.  
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				// 3. 현재 손가락의 터치 좌표를 얻는다.
				int nTmpPosx = (int) event.getX();
				// 현재 좌표가 이전 좌표와 같거나 작으면(오른쪽에서 왼쪽으로 밀거나 그냥 누르면) 다음 화면으로 이동한다.
				if(nTmpPosx <= m_nPreTouchPosX)
				{   
					// A plain tap has equal coordinates, so it also advances.
					MoveNextView();
				} 
				// 4. 현재 좌표가 이전 좌표보다 크면(왼쪽에서 오른쪽으로 밀면) 이전 화면으로 이동한다.
				else
				{   
					MovePreviousView();
				}
				// 5. Viewfilpper에 들어가 있는 view를 좌우로 전환할 때 이전좌표를 설정해야 한다.
				m_nPreTouchPosX = nTmpPosx;
			} 
			// Returning true claims ACTION_DOWN, without which ACTION_UP would never reach this
			// listener.
			return true;
		}
	};
	
	/*다음 도움말 페이지로 넘기고 진행 표시 이미지를 바꾸는 함수*/
	private void MoveNextView()
	{
		// Wraps 2 -> 0, the same way showNext() wraps the flipper past its last child.
		help_Progress = (help_Progress + 1) % HELP_PAGE_COUNT;
		switch (help_Progress) {
		case 0:
			helpProgressImageView.setImageResource(R.drawable.help_progress1);
			break;
		case 1:
			helpProgressImageView.setImageResource(R.drawable.help_progress2);
			break;
		case 2:
			helpProgressImageView.setImageResource(R.drawable.help_progress3);
			break;
		default:
			break;
		}
		
		m_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.appear_from_right));
		m_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.disappear_to_left));
		m_viewFlipper.showNext();
	}
	
	/*이전 도움말 페이지로 넘기고 진행 표시 이미지를 바꾸는 함수*/
	private void MovePreviousView()
	{
		help_Progress--;
		// Going back from page 0 wraps to page 2, matching showPrevious().
		if(help_Progress<0)
			help_Progress = HELP_PAGE_COUNT-1;
		
		switch (help_Progress) {
		case 0:
			helpProgressImageView.setImageResource(R.drawable.help_progress1);
			break;
		case 1:
			helpProgressImageView.setImageResource(R.drawable.help_progress2);
			break;
		case 2:
			helpProgressImageView.setImageResource(R.drawable.help_progress3);
			break;
		default:
			break;
		}
		
		m_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.appear_from_left));
		m_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.disappear_to_right));
		m_viewFlipper.showPrevious();
	}
}
