/*
 * Turns the server's payment list into PaymentResult objects for checkout, treating the first
 * entry as the default. toPaymentResult copies both names and attaches the balance text only to
 * the "prepaid" entry. getDefaultPayment marks its copy of the first entry as selected.
 * formatPayment converts every entry without selecting any, and getOthersPayment converts every
 * entry after the first.
 */
package cn.com.daltator.bluehouse.utils;

import cn.com.daltator.bluehouse.api.model.Payment;
import cn.com.daltator.bluehouse.api.model.PaymentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算页支付方式列表。服务端返回的第一项为默认支付方式，"prepaid"为月票（余额）支付。
 */
public class PaymentListUtil {

	private static final String MOON_TICKET = "prepaid";

	/**
	 * 默认支付方式是否为月票；列表为空时为false
	 */
	public static boolean defaultPaymentIsMoonTicket(List<Payment> list) {
		// The short-circuit checks guard against null and empty lists before get(0) is reached.
		return list != null && list.size() > 0 && MOON_TICKET.equals(list.get(0).getPayName());
	}

	/**
	 * 默认支付方式（已选中）；月票带上余额文字。列表为空时返回null
	 */
	public static PaymentResult getDefaultPayment(List<Payment> list, String balanceText) {
		if (list == null || list.size() == 0) {
			return null;
		}
		// Each call builds a new object, so the selected default here is separate from the
		// matching entry that formatPayment returns.
		PaymentResult payment = toPaymentResult(list.get(0), balanceText);
		payment.setSelect(true);
		return payment;
	}

	/**
	 * 全部支付方式，都未选中；月票带上余额文字
	 */
	public static List<PaymentResult> formatPayment(List<Payment> list, String balanceText) {
		List<PaymentResult> payments = new ArrayList<PaymentResult>();
		if (list != null) {
			for (Payment p : list) {
				payments.add(toPaymentResult(p, balanceText));
			}
		}
		return payments;
	}

	/**
	 * 默认支付方式以外的其他支付方式，都未选中
	 */
	public static List<PaymentResult> getOthersPayment(List<Payment> list) {
		List<PaymentResult> payments = new ArrayList<PaymentResult>();
		if (list != null) {
			// Starting at index 1 skips the default entry. Balance text is null here, so a
			// "prepaid" entry further down the list carries no balance.
			for (int i = 1; i < list.size(); i++) {
				payments.add(toPaymentResult(list.get(i), null));
			}
		}
		return payments;
	}

	private static PaymentResult toPaymentResult(Payment p, String balanceText) {
		PaymentResult payment = new PaymentResult();
		payment.setPaymentCh(p.getPayCnName());
		payment.setPaymentEn(p.getPayName());
		if (MOON_TICKET.equals(p.getPayName())) {
			// Entries other than "prepaid" keep whatever balance PaymentResult starts with.
			payment.setBalance(balanceText);
		}
		return payment;
	}
}
