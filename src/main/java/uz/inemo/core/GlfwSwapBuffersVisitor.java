/*
 * At the start of the visited method's code, loads the long in slot 0 and statically calls
 * InemoAgent.onRenderFrame, the same injection as the inline GLFW transformer.
 */
package uz.inemo.core;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class GlfwSwapBuffersVisitor extends MethodVisitor {
    final InemoAgent outer;

    GlfwSwapBuffersVisitor(final InemoAgent outer, int api, MethodVisitor methodVisitor) {
        super(api, methodVisitor);
        this.outer = outer;
    }

    @Override
    public void visitCode() {
        super.visitCode();
        super.visitVarInsn(Opcodes.LLOAD, 0);
        super.visitMethodInsn(Opcodes.INVOKESTATIC, "uz/inemo/core/InemoAgent", "onRenderFrame", "(J)V", false);
    }
}
